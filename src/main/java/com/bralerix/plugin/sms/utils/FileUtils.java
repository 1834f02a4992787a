/*
 * File helpers: getFile names a path in the app's external files folder, and copyAsset streams a
 * bundled asset to a given path in 8 KiB chunks.
 */
package com.bralerix.plugin.sms.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * A file in the app's external files folder, which the system installer can read.
     */
    public static File getFile(Context context, String name) {
        // getExternalFilesDir returns null when external storage is unavailable; the File
        // constructor then treats name as a path relative to the working directory.
        return new File(context.getExternalFilesDir(null), name);
    }

    /**
     * True only when the whole asset was copied to destPath.
     */
    public static boolean copyAsset(Context context, String assetPath, String destPath) {
        // try-with-resources closes both streams, the output first, even when a read or a write
        // throws.
        try (InputStream in = context.getAssets().open(assetPath);
             OutputStream out = new FileOutputStream(destPath)) {
            byte[] buffer = new byte[8192];
            int count;
            // read returns -1 at the end of the asset, which ends the loop.
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            return true;
        } catch (IOException e) {
            AppLog.log("copyAsset " + assetPath + " failed: " + e.getMessage());
            // After a failure destPath may hold a partly written file.
            return false;
        }
    }
}
