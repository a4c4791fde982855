/*
 * Resource ids by name, for plugin code that is built without the app's R class.
 */
package com.dravitia.androidlibs;

import android.content.Context;

public class ResUtil {
    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
