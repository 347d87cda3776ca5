package jp.cyriria.sdk.utilities;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Small helpers shared by the SDK.
 */
public final class Tools {

    private Tools() {
    }

    /**
     * Compares dotted versions part by part as numbers, so "1.10" is greater than "1.9".
     * A missing part counts as 0 ("1.2" equals "1.2.0"); a part that is not a number is compared
     * as text.
     *
     * @return negative, zero or positive as v1 is lower than, equal to or greater than v2
     */
    public static int versionCompare(final String v1, final String v2) {
        String[] parts1 = v1.split("\\.");
        String[] parts2 = v2.split("\\.");
        int length = Math.max(parts1.length, parts2.length);
        for (int i = 0; i < length; i++) {
            String p1 = i < parts1.length ? parts1[i].trim() : "0";
            String p2 = i < parts2.length ? parts2[i].trim() : "0";
            int result;
            try {
                result = Long.compare(Long.parseLong(p1), Long.parseLong(p2));
            } catch (NumberFormatException e) {
                result = p1.compareTo(p2);
            }
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

    /**
     * The exception's stack trace as text, as printStackTrace would print it.
     */
    public static String storeExceptionToString(final Exception e) {
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    /**
     * The name without its extension: "bell.mp3" gives "bell", which names a raw resource.
     * A name without a dot is returned as it is.
     */
    public static String getPreffix(final String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot > 0 ? fileName.substring(0, dot) : fileName;
    }
}
