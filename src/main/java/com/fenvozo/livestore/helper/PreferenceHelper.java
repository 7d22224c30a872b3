/*
 * Wraps one SharedPreferences file with typed getters and setters, and every setter writes through
 * apply. userKey reads the current user id on each call, so after setSharedPreferenceUserId the
 * same getter reads a different profile's value. Keys written without userKey, such as the
 * category lists, app info, login details and the live order, are shared by all profiles.
 */
package com.fenvozo.livestore.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenvozo.livestore.models.AppInfoModel;
import com.fenvozo.livestore.models.CategoryModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's settings in the "PREF" file. Lists are stored as Gson JSON; the per-profile values
 * carry the user id after their key, the form CategorySyncHelper copies between profiles.
 */
public class PreferenceHelper {
    /**
     * Shared, because a generic list type cannot be given as a plain class. Each TypeToken keeps
     * the element type, so Gson builds String or CategoryModel elements.
     */
    private static final Gson GSON = new Gson();
    private static final Type STRING_LIST = new TypeToken<List<String>>() {}.getType();
    private static final Type CATEGORY_LIST = new TypeToken<List<CategoryModel>>() {}.getType();

    /**
     * Public, so callers such as BackgroundModeHelper can read keys that have no getter here.
     */
    public SharedPreferences settings;

    public PreferenceHelper(Context context) {
        settings = context.getSharedPreferences("PREF", Context.MODE_PRIVATE);
    }

    /**
     * Appends the id with no separator. For example, key category_pos with user id 12 becomes
     * category_pos12.
     */
    private String userKey(String key) {
        return key + getSharedPreferenceUserId();
    }

    /**
     * A missing key reads as an empty string, which Gson parses to null. The null check turns that
     * into a new empty list, so callers never get null.
     */
    private List<String> getStringList(String key) {
        List<String> list = GSON.fromJson(settings.getString(key, ""), STRING_LIST);
        return list == null ? new ArrayList<>() : list;
    }

    private List<CategoryModel> getCategoryList(String key) {
        List<CategoryModel> list = GSON.fromJson(settings.getString(key, ""), CATEGORY_LIST);
        return list == null ? new ArrayList<>() : list;
    }

    /**
     * apply updates the in-memory values at once and writes to disk in the background, so a read
     * right after sees the new value.
     */
    private void putString(String key, String value) {
        settings.edit().putString(key, value).apply();
    }

    private void putInt(String key, int value) {
        settings.edit().putInt(key, value).apply();
    }

    public String getSharedPreferenceUserId() {
        return settings.getString("user_id", "");
    }

    public void setSharedPreferenceUserId(String userId) {
        putString("user_id", userId);
    }

    public String getSharedPreferenceMacAddress() {
        return settings.getString("mac_address", "");
    }

    public String getSharedPreferenceServerUrl() {
        return settings.getString("server_url", "");
    }

    public String getSharedPreferenceUsername() {
        return settings.getString("username", "");
    }

    public String getSharedPreferencePassword() {
        return settings.getString("password", "");
    }

    public boolean getSharedPreferenceISM3U() {
        return settings.getBoolean("is_m3u", false);
    }

    public int getSharedPreferenceLiveOrder() {
        return settings.getInt("live_order", 0);
    }

    public void setSharedPreferenceLiveOrder(int order) {
        putInt("live_order", order);
    }

    public String getSharedPreferenceLiveStreamFormat() {
        return settings.getString("live_stream_format", "ts");
    }

    public String getSharedPreferenceParentPassword() {
        return settings.getString("parent_password", "0000");
    }

    public String getSharedPreferenceSubtitleColor() {
        return settings.getString("subtitle_color", "#FFFFFF");
    }

    public String getSharedPreferenceSubtitleBgColor() {
        return settings.getString("subtitle_bg_color", "#00000000");
    }

    public int getSharedPreferenceSubtitleSize() {
        return settings.getInt("subtitle_size", 12);
    }

    public boolean getSharedPreferenceSubtitleEnable() {
        return settings.getBoolean("subtitle_enable", true);
    }

    /**
     * Stored per profile, so each user returns to their own last category and channel positions.
     */
    public int getSharedPreferenceCategoryPos() {
        return settings.getInt(userKey("category_pos"), 0);
    }

    public void setSharedPreferenceCategoryPos(int position) {
        putInt(userKey("category_pos"), position);
    }

    public int getSharedPreferenceChannelPos() {
        return settings.getInt(userKey("channel_pos"), 0);
    }

    public void setSharedPreferenceChannelPos(int position) {
        putInt(userKey("channel_pos"), position);
    }

    /**
     * Holds the ordered group names. The category adapter and the search dialog map position 5
     * plus the list index to each name.
     */
    public List<String> getSharedPreferenceMyGroupCategory() {
        return getStringList(userKey("my_group"));
    }

    public void setSharedPreferenceMyGroupCategory(List<String> groups) {
        putString(userKey("my_group"), GSON.toJson(groups));
    }

    /**
     * The group name itself is the key prefix. For example, group Sports for user 12 is stored
     * under Sports12.
     */
    public List<String> getSharedPreferenceMyGroupChannels(String group) {
        return getStringList(userKey(group));
    }

    public void setSharedPreferenceMyGroupChannels(String group, List<String> channels) {
        putString(userKey(group), GSON.toJson(channels));
    }

    /**
     * The ids that Constants drops from the visible category lists.
     */
    public List<String> getSharedPreferenceInvisibleLiveCategories() {
        return getStringList(userKey("invisible_live_categories"));
    }

    public void setSharedPreferenceInvisibleLiveCategories(List<String> ids) {
        putString(userKey("invisible_live_categories"), GSON.toJson(ids));
    }

    public List<String> getSharedPreferenceInvisibleVodCategories() {
        return getStringList(userKey("invisible_vod_categories"));
    }

    public void setSharedPreferenceInvisibleVodCategories(List<String> ids) {
        putString(userKey("invisible_vod_categories"), GSON.toJson(ids));
    }

    public List<String> getSharedPreferenceInvisibleSeriesCategories() {
        return getStringList(userKey("invisible_series_categories"));
    }

    public void setSharedPreferenceInvisibleSeriesCategories(List<String> ids) {
        putString(userKey("invisible_series_categories"), GSON.toJson(ids));
    }

    /**
     * Favourites and locks are kept by channel name, not by stream id.
     */
    public List<String> getSharedPreferenceLiveFavChannels() {
        return getStringList(userKey("live_fav_names"));
    }

    public void setSharedPreferenceLiveFavChannels(List<String> names) {
        putString(userKey("live_fav_names"), GSON.toJson(names));
    }

    public List<String> getSharedPreferenceLiveLockChannels() {
        return getStringList(userKey("live_lock_names"));
    }

    public void setSharedPreferenceLiveLockChannels(List<String> names) {
        putString(userKey("live_lock_names"), GSON.toJson(names));
    }

    /**
     * Written without userKey, so every profile reads the same stored categories.
     */
    public List<CategoryModel> getSharedLiveCategoryModels() {
        return getCategoryList("live_categories");
    }

    public void setSharedPreferenceLiveCategory(List<CategoryModel> categories) {
        putString("live_categories", GSON.toJson(categories));
    }

    public List<CategoryModel> getSharedPreferenceVodCategory() {
        return getCategoryList("vod_categories");
    }

    public void setSharedPreferenceVodCategory(List<CategoryModel> categories) {
        putString("vod_categories", GSON.toJson(categories));
    }

    public List<CategoryModel> getSharedPreferenceSeriesCategoryModel() {
        return getCategoryList("series_categories");
    }

    public void setSharedPreferenceSeriesCategory(List<CategoryModel> categories) {
        putString("series_categories", GSON.toJson(categories));
    }

    /**
     * Unlike the list getters, this returns null when nothing is stored, so callers must check for
     * it.
     */
    public AppInfoModel getSharedPreferenceAppInfo() {
        return GSON.fromJson(settings.getString("app_info", ""), AppInfoModel.class);
    }
}
