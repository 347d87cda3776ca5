/*
 * Checks that Tools.versionCompare compares versions number by number, so 10 beats 9, and that a
 * missing trailing number counts as equal, so "1.2" matches "1.2.0".
 */
package jp.cyriria.sdk.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ToolsTest {
    @Test
    public void versionsCompareNumberByNumber() {
        assertTrue(Tools.versionCompare("1.10.0", "1.9.9") > 0);
        assertTrue(Tools.versionCompare("1.2", "1.22.0") < 0);
        assertEquals(0, Tools.versionCompare("1.2", "1.2.0"));
        assertEquals(0, Tools.versionCompare("1.22.0", "1.22.0"));
    }
}
