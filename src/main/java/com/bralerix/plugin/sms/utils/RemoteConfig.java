/*
 * Reads a string resource from the app's own package, found by using the key as the resource name;
 * it works without a network and gives null for an unknown key.
 */
package com.bralerix.plugin.sms.utils;

import android.content.Context;

/**
 * Stand-in for a remote-config service, which is not available here: it answers from the string
 * resource named by the key, bundled with the app, or null when there is none.
 */
public class RemoteConfig {

    public static String getString(Context context, String key) {
        // getIdentifier returns 0 when no string resource has that name, and the next line turns
        // that into null.
        int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }
}
