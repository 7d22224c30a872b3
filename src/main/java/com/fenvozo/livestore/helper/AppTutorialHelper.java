/*
 * Builds the tutorials endpoint from a base URL read by reflection, and launches the tutorial
 * activity, showing a short toast if the launch throws.
 */
package com.fenvozo.livestore.helper;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.fenvozo.livestore.AppTutorialActivity;

public class AppTutorialHelper {
    public static String endpoint() {
        String base = "";
        try {
            // Any failure in the lookup leaves base empty, so the result is then just
            // app_tutorials.php.
            Class<?> cfg = Class.forName("com.Renromex.Config.TvApi");
            Object api = cfg.getField("mApiUrl").get(null);
            base = api != null ? String.valueOf(api) : "";
        } catch (Throwable ignored) {
        }
        if (base == null) base = "";
        // A slash is added only when missing, so api becomes api/app_tutorials.php.
        if (base.length() > 0 && !base.endsWith("/")) base += "/";
        return base + "app_tutorials.php";
    }

    public static void open(Context context) {
        try {
            Intent intent = new Intent(context, AppTutorialActivity.class);
            // This flag lets the launch work from a non-activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Throwable e) {
            Toast.makeText(context, "Unable to open App Tutorials", Toast.LENGTH_SHORT).show();
        }
    }
}
