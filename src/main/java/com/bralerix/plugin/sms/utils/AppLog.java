/*
 * Sends the app's debug messages to logcat under the one tag FontPack.
 */
package com.bralerix.plugin.sms.utils;

import android.util.Log;

public class AppLog {

    public static void log(String msg) {
        Log.d("FontPack", msg);
    }
}
