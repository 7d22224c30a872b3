/*
 * Starts installation of an APK file through a content URI from the androidx FileProvider, trying
 * the install-package action first and a plain view action second. A toast is shown when the file
 * is missing or empty, or when neither intent can be started.
 */
package com.fenvozo.livestore.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;

public class UpdateInstallHelper {

    // FileProvider is resolved reflectively so no compile-time dependency on androidx is needed.
    private static Uri getFileProviderUri(Context context, String authority, File file) throws Exception {
        // getUriForFile is static, so it is invoked with a null receiver; a missing class or an
        // authority with no matching provider throws, and the caller catches that.
        Class<?> fileProvider = Class.forName("androidx.core.content.FileProvider");

        java.lang.reflect.Method method = fileProvider.getMethod(
                "getUriForFile",
                Context.class,
                String.class,
                File.class
        );

        return (Uri) method.invoke(null, context, authority, file);
    }

    public static void startInstall(Context context, File file) {
        // A null context, a missing file or an empty file is rejected before any intent is built.
        if (context == null || file == null || !file.exists() || file.length() <= 0) {
            Toast.makeText(context, "Update file is not ready", Toast.LENGTH_LONG).show();
            return;
        }

        // This authority must match a FileProvider declared for the app.
        String authority = context.getPackageName() + ".provider";

        try {
            Uri uri = getFileProviderUri(context, authority, file);

            Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // NEW_TASK lets a non-activity context start the installer, and the read grant lets
            // the installer open the content URI.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            context.startActivity(intent);
            return;
        } catch (Throwable ignored) {
        }

        // Runs only when the first attempt throws, for example when no activity handles
        // ACTION_INSTALL_PACKAGE.
        try {
            Uri uri = getFileProviderUri(context, authority, file);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            context.startActivity(intent);
            return;
        } catch (Throwable ignored) {
        }

        Toast.makeText(context, "Cannot open installer", Toast.LENGTH_LONG).show();
    }
}
