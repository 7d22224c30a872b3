package com.fenvozo.livestore.apps;

import android.app.Application;
import android.content.pm.PackageManager;

import com.fenvozo.livestore.models.CategoryModel;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

public class LTVApp extends Application {
    // Stored categories less the hidden ones, rebuilt by Constants.
    public static List<CategoryModel> live_categories_filter = new ArrayList<>();
    public static List<CategoryModel> vod_categories_filter = new ArrayList<>();
    public static List<CategoryModel> series_categories_filter = new ArrayList<>();
    // Milliseconds added to EPG times from the server.
    public static long SERVER_OFFSET = 0;
    // Channel whose catch-up is opened.
    public static String channelName = "";
    public static String version_name = "";

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before any Realm access; the application's onCreate runs before any activity's.
        Realm.init(this);
        try {
            // If the lookup fails, version_name stays empty.
            version_name = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
    }
}
