/*
 * Gives the data-collection configs a few device values, read fresh from the platform on each
 * call, and one logcat helper.
 */
package com.bralerix.datacollect.core.util;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.util.Locale;

/**
 * Device values and the debug log used by the data-collection configs.
 */
public class DeviceUtil {

    public static void log(String tag, String msg) {
        // Every message goes out under the single tag datacollect, with the caller's tag put in
        // front of the message text.
        Log.d("datacollect", tag + " " + msg);
    }

    public static String getLanguage() {
        // Gives the language code of the current default locale, for example en when the default
        // is Locale.US.
        return Locale.getDefault().getLanguage();
    }

    public static String getOsVersion(Context context) {
        return Build.VERSION.RELEASE;
    }

    public static String getManufacturerName() {
        return Build.MANUFACTURER;
    }
}
