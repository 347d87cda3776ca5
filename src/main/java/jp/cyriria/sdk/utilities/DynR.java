package jp.cyriria.sdk.utilities;

import android.content.Context;

/**
 * Resource ids looked up by name in the app's own package, so no R class is needed.
 * An unknown name gives 0, which the Resources getters reject with Resources.NotFoundException.
 */
public final class DynR {

    private DynR() {
    }

    public static int string(final Context context, final String name) {
        return id(context, name, "string");
    }

    public static int drawable(final Context context, final String name) {
        return id(context, name, "drawable");
    }

    private static int id(final Context context, final String name, final String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
