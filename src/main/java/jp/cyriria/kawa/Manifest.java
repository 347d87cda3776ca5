/*
 * Holds the app's custom C2D_MESSAGE permission name as a constant.
 */
package jp.cyriria.kawa;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="jp.cyriria.kawa.permission.C2D_MESSAGE";

    }
}
