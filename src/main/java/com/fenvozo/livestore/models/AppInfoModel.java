package com.fenvozo.livestore.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The panel's app info: the playlists of this device, each with its saved category settings.
 */
public class AppInfoModel {
    /**
     * Gson runs the no-argument constructor, so a JSON answer without a result field leaves this
     * empty rather than null.
     */
    public List<UrlModel> result = new ArrayList<>();
    public String app_version;
    public String apk_link;

    public List<UrlModel> getResult() {
        return result;
    }

    public String getApp_version() {
        return app_version;
    }

    public String getApk_link() {
        return apk_link;
    }

    /**
     * Gson fills url and categorySync from the JSON keys url and category_sync.
     */
    public static class UrlModel {
        public String url;
        // JSON text of the category settings last uploaded for this playlist.
        @SerializedName("category_sync")
        public String categorySync;

        public String getUrl() {
            return url;
        }

        public String getCategorySync() {
            return categorySync;
        }
    }
}
