/*
 * Wraps PackageManager and Intent calls: checking whether a package is installed, launching one
 * fixed agent package, opening a package's system settings page and handing an APK to the
 * installer. Every start adds FLAG_ACTIVITY_NEW_TASK, so these methods work with a non-Activity
 * context such as the one from App.getAppContext.
 */
package com.bralerix.plugin.sms.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.bralerix.plugin.sms.App;

import java.io.File;

public class PackageUtils {

    private static final String AGENT_PACKAGE = "com.dorvivio.android.font.agent";

    public static boolean isInstalled(Context context, String packageName) {
        try {
            // Flags 0 asks for no extra details; an absent package throws NameNotFoundException,
            // which the catch turns into false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isAgentInstalled() {
        return isInstalled(App.getAppContext(), AGENT_PACKAGE);
    }

    public static void startAgent(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(AGENT_PACKAGE);
        // getLaunchIntentForPackage returns null when the package is absent or has no launcher
        // activity, and then nothing is started.
        if (intent != null) {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    public static void openAppDetails(Context context, String packageName) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", packageName, null));
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static boolean isSamsung() {
        // The case of the manufacturer name varies between devices, so the comparison ignores
        // case.
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * Hands the APK file to the system installer.
     */
    public static void installApk(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The system picks its package installer from this MIME type, the standard one for APK
        // files.
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
