/*
 * Writes one boolean to the app's default shared preferences; apply() saves it in the background,
 * so the caller does not wait for the disk.
 */
package com.bralerix.plugin.sms.kika.prefs;

import android.content.Context;
import android.preference.PreferenceManager;

public class PreferenceUtils {

    public static void putBoolean(Context context, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }
}
