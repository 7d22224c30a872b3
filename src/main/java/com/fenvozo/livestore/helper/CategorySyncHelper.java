/*
 * Keeps per-profile category settings (category lists, hidden categories, custom groups,
 * favourites, locks, channel names and order) in SharedPreferences and mirrors them to a remote
 * panel. On login, prepareProfileLogin derives a profile key, then either applies a JSON snapshot
 * stored on the matching panel URL entry or copies the current profile's keys under the new key.
 * Local edits such as hiding or renaming a category save to preferences, rebuild the hidden
 * filters through Constants, and then call syncCurrentProfile. syncCurrentProfile serializes
 * everything through buildPayload and posts it to the panel's category_sync endpoint.
 */
package com.fenvozo.livestore.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.PanelUrl;
import com.fenvozo.livestore.apps.Constants;
import com.fenvozo.livestore.apps.LTVApp;
import com.fenvozo.livestore.models.AppInfoModel;
import com.fenvozo.livestore.models.CategoryModel;
import com.fenvozo.livestore.models.EPGChannel;
import com.fenvozo.livestore.models.MovieModel;
import com.fenvozo.livestore.models.SeriesModel;
import com.fenvozo.livestore.remote.GetDataRequest;
import com.fenvozo.livestore.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import io.realm.Realm;

import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public final class CategorySyncHelper {

	/**
	 * TYPE_LIVE and TYPE_VOD select their own branch; every type switch in this class treats any
	 * other value, TYPE_SERIES included, as series.
	 */
	public static final int TYPE_LIVE = 0;
	public static final int TYPE_VOD = 1;
	public static final int TYPE_SERIES = 2;

	// SharedPreferences key prefixes, suffixed with the user id
	private static final String PREF_FILE = "PREF";
	private static final String KEY_INVISIBLE_LIVE = "invisible_live_categories";
	private static final String KEY_INVISIBLE_VOD = "invisible_vod_categories";
	private static final String KEY_INVISIBLE_SERIES = "invisible_series_categories";
	private static final String KEY_CATEGORY_POS = "category_pos";
	private static final String KEY_CHANNEL_POS = "channel_pos";
	private static final String KEY_MY_GROUP = "my_group";

	/**
	 * One shared Gson instance serves the payload, the snapshot parsing and the group-list
	 * parsing.
	 */
	private static final Gson GSON = new Gson();

	private CategorySyncHelper() {
	}

	/**
	 * Returns true only when a stored snapshot is found and parsed. Any exception, such as
	 * malformed JSON, returns false, but writes made before the failure stay in place.
	 */
	private static boolean applyRemoteProfile(Context context, PreferenceHelper preferenceHelper, String panelUrl,
			String username, String password, String profileKey) {
		AppInfoModel appInfoModel = preferenceHelper.getSharedPreferenceAppInfo();
		AppInfoModel.UrlModel urlModel = findUrlModelForSync(appInfoModel, panelUrl, username, password);
		if (urlModel == null || TextUtils.isEmpty(urlModel.getCategorySync())) {
			return false;
		}

		try {
			CategorySyncPayload payload = GSON.fromJson(urlModel.getCategorySync(), CategorySyncPayload.class);
			if (payload == null) {
				return false;
			}

			// The active user id is switched before any setter runs, so the writes that follow go
			// to the new profile under the key scheme described above.
			preferenceHelper.setSharedPreferenceUserId(profileKey);

			// Category lists are replaced only when the snapshot has a non-empty list, so an empty
			// remote list never wipes local categories. The hidden, favourite and lock lists below
			// are replaced whenever they are non-null, even when empty.
			if (payload.liveCategories != null && !payload.liveCategories.isEmpty()) {
				preferenceHelper.setSharedPreferenceLiveCategory(copyCategoryList(payload.liveCategories));
			}
			if (payload.vodCategories != null && !payload.vodCategories.isEmpty()) {
				preferenceHelper.setSharedPreferenceVodCategory(copyCategoryList(payload.vodCategories));
			}
			if (payload.seriesCategories != null && !payload.seriesCategories.isEmpty()) {
				preferenceHelper.setSharedPreferenceSeriesCategory(copyCategoryList(payload.seriesCategories));
			}
			if (payload.hiddenLive != null) {
				preferenceHelper.setSharedPreferenceInvisibleLiveCategories(new ArrayList<>(payload.hiddenLive));
			}
			if (payload.hiddenVod != null) {
				preferenceHelper.setSharedPreferenceInvisibleVodCategories(new ArrayList<>(payload.hiddenVod));
			}
			if (payload.hiddenSeries != null) {
				preferenceHelper.setSharedPreferenceInvisibleSeriesCategories(new ArrayList<>(payload.hiddenSeries));
			}
			if (payload.myGroups != null) {
				preferenceHelper.setSharedPreferenceMyGroupCategory(new ArrayList<>(payload.myGroups));
				if (payload.myGroupChannels != null) {
					// Channel lists are restored only for groups named in myGroups; entries in
					// myGroupChannels for any other group are ignored.
					for (String group : payload.myGroups) {
						List<String> groupChannels = payload.myGroupChannels.get(group);
						if (groupChannels != null) {
							preferenceHelper.setSharedPreferenceMyGroupChannels(group, new ArrayList<>(groupChannels));
						}
					}
				}
			}
			if (payload.liveFavorites != null) {
				preferenceHelper.setSharedPreferenceLiveFavChannels(new ArrayList<>(payload.liveFavorites));
			}
			if (payload.liveLocks != null) {
				preferenceHelper.setSharedPreferenceLiveLockChannels(new ArrayList<>(payload.liveLocks));
			}
			LiveChannelEditSync.saveRestoredNames(preferenceHelper, payload.liveChannelNames);
			LiveChannelOrderSync.saveRestoredOrder(preferenceHelper, payload.liveChannelOrder);
			// Filters are rebuilt last so they see the restored hidden lists.
			refreshHiddenFilters(context, preferenceHelper);
			return true;
		} catch (Exception ignored) {
			return false;
		}
	}

	/**
	 * Every list is a fresh copy, so serializing the payload cannot alias preference-owned
	 * objects. The version field keeps its default of 1.
	 */
	private static CategorySyncPayload buildPayload(PreferenceHelper preferenceHelper) {
		CategorySyncPayload payload = new CategorySyncPayload();
		payload.liveCategories = copyCategoryList(preferenceHelper.getSharedLiveCategoryModels());
		payload.vodCategories = copyCategoryList(preferenceHelper.getSharedPreferenceVodCategory());
		payload.seriesCategories = copyCategoryList(preferenceHelper.getSharedPreferenceSeriesCategoryModel());
		payload.hiddenLive = new ArrayList<>(preferenceHelper.getSharedPreferenceInvisibleLiveCategories());
		payload.hiddenVod = new ArrayList<>(preferenceHelper.getSharedPreferenceInvisibleVodCategories());
		payload.hiddenSeries = new ArrayList<>(preferenceHelper.getSharedPreferenceInvisibleSeriesCategories());
		payload.myGroups = new ArrayList<>(preferenceHelper.getSharedPreferenceMyGroupCategory());
		// A LinkedHashMap keeps the groups in the order of myGroups when Gson writes the JSON.
		payload.myGroupChannels = new LinkedHashMap<>();
		for (String group : payload.myGroups) {
			payload.myGroupChannels.put(group, new ArrayList<>(preferenceHelper.getSharedPreferenceMyGroupChannels(group)));
		}
		payload.liveChannelOrder = LiveChannelOrderSync.getSavedOrder(preferenceHelper);
		payload.liveFavorites = new ArrayList<>(preferenceHelper.getSharedPreferenceLiveFavChannels());
		payload.liveLocks = new ArrayList<>(preferenceHelper.getSharedPreferenceLiveLockChannels());
		payload.liveChannelNames = LiveChannelEditSync.getSavedNames(preferenceHelper);
		return payload;
	}

	/**
	 * Returns "" if any part is blank after trimming, and callers use that as the signal to skip
	 * profile sync. Example: MAC " aa:bb ", user "u", password "p" becomes "AA:BB|u|p". Its
	 * SHA-256 digest is 32 bytes, which gives 64 lowercase hex characters.
	 */
	private static String buildProfileKey(String macAddress, String username, String password) {
		String normalizedMac = safeString(macAddress).trim().toUpperCase(Locale.US);
		String normalizedUsername = safeString(username).trim();
		String normalizedPassword = safeString(password).trim();
		if (normalizedMac.isEmpty() || normalizedUsername.isEmpty() || normalizedPassword.isEmpty()) {
			return "";
		}

		String raw = normalizedMac + "|" + normalizedUsername + "|" + normalizedPassword;
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			byte[] hash = digest.digest(raw.getBytes("UTF-8"));
			StringBuilder builder = new StringBuilder();
			for (byte value : hash) {
				// Masking with 0xff turns a signed byte into 0 to 255, so -1 gives "ff". Single
				// digits get a leading zero, so 0x0a gives "0a" and each byte always takes two
				// characters.
				String part = Integer.toHexString(value & 0xff);
				if (part.length() == 1) {
					builder.append('0');
				}
				builder.append(part);
			}
			return builder.toString();
		} catch (Exception ignored) {
			// If hashing or UTF-8 encoding throws, the unhashed joined string is used as the key
			// instead.
			return raw;
		}
	}

	/**
	 * Copies preference values stored as prefix + sourceUserId to prefix + targetUserId. It does
	 * nothing when either id is empty or both are equal ignoring case. Values absent under the
	 * source are left untouched under the target.
	 */
	private static void cloneCategoryScopedData(PreferenceHelper preferenceHelper, String sourceUserId, String targetUserId) {
		if (TextUtils.isEmpty(sourceUserId) || TextUtils.isEmpty(targetUserId) || sourceUserId.equalsIgnoreCase(targetUserId)) {
			return;
		}

		SharedPreferences prefs = preferenceHelper.settings;
		SharedPreferences.Editor editor = prefs.edit();

		copyStringKey(prefs, editor, KEY_INVISIBLE_LIVE, sourceUserId, targetUserId);
		copyStringKey(prefs, editor, KEY_INVISIBLE_VOD, sourceUserId, targetUserId);
		copyStringKey(prefs, editor, KEY_INVISIBLE_SERIES, sourceUserId, targetUserId);
		copyIntKey(prefs, editor, KEY_CATEGORY_POS, sourceUserId, targetUserId);
		copyIntKey(prefs, editor, KEY_CHANNEL_POS, sourceUserId, targetUserId);
		// These prefixes are literals rather than the constants above, but they follow the same
		// prefix plus user id scheme.
		copyStringKey(prefs, editor, "live_channel_order", sourceUserId, targetUserId);
		copyStringKey(prefs, editor, "live_fav_names", sourceUserId, targetUserId);
		copyStringKey(prefs, editor, "live_lock_names", sourceUserId, targetUserId);
		copyStringKey(prefs, editor, "live_channel_names", sourceUserId, targetUserId);

		String groupListKey = KEY_MY_GROUP + sourceUserId;
		String groupListJson = prefs.getString(groupListKey, null);
		if (groupListJson != null) {
			editor.putString(KEY_MY_GROUP + targetUserId, groupListJson);
			// Each group's channel list is keyed by the group name itself plus the user id, so the
			// group names become the prefixes for this copy.
			for (String groupName : parseStringList(groupListJson)) {
				copyStringKey(prefs, editor, groupName, sourceUserId, targetUserId);
			}
		}

		// All copies go through one editor, so they are committed together by a single apply.
		editor.apply();
	}

	/**
	 * Makes a new list of new CategoryModel objects holding only id and name. A null source gives
	 * an empty list.
	 */
	private static List<CategoryModel> copyCategoryList(List<CategoryModel> source) {
		List<CategoryModel> copy = new ArrayList<>();
		if (source == null) {
			return copy;
		}
		for (CategoryModel item : source) {
			copy.add(new CategoryModel(item.getId(), item.getName()));
		}
		return copy;
	}

	private static void copyIntKey(SharedPreferences prefs,
	                               SharedPreferences.Editor editor,
	                               String keyPrefix, String sourceUserId, String targetUserId) {
		String sourceKey = keyPrefix + sourceUserId;
		// contains() is checked first so a missing int is not written to the target as the default
		// 0.
		if (prefs.contains(sourceKey)) {
			editor.putInt(keyPrefix + targetUserId, prefs.getInt(sourceKey, 0));
		}
	}

	private static void copyStringKey(SharedPreferences prefs,
	                                  SharedPreferences.Editor editor,
	                                  String keyPrefix, String sourceUserId, String targetUserId) {
		String value = prefs.getString(keyPrefix + sourceUserId, null);
		if (value != null) {
			editor.putString(keyPrefix + targetUserId, value);
		}
	}

	/**
	 * Returns the percent-decoded value of the first query parameter whose name matches ignoring
	 * case, or "" if absent.
	 */
	private static String extractQueryValue(String url, String key) {
		// Example: ".../get.php?USERNAME=a%20b&x" with key "username" returns "a b". The pair "x"
		// has no '=' and is skipped, and "username=" returns "". Any parse error returns "".
		try {
			String normalized = normalizeUrl(url);
			URL parsed = new URL(normalized);
			String query = parsed.getQuery();
			if (TextUtils.isEmpty(query)) {
				return "";
			}
			for (String pair : query.split("&")) {
				String[] parts = pair.split("=", 2);
				if (parts.length == 2 && key.equalsIgnoreCase(parts[0])) {
					return Uri.decode(parts[1]);
				}
			}
		} catch (Exception ignored) {
		}
		return "";
	}

	/**
	 * Searches in two passes. First it looks for an entry whose normalized URL equals the panel
	 * URL, then for an entry whose username and password query values equal the given credentials.
	 * A null username or password compares as "", so it matches an entry that lacks that
	 * parameter.
	 */
	private static AppInfoModel.UrlModel findUrlModelForSync(AppInfoModel appInfoModel, String panelUrl,
			String username, String password) {
		if (appInfoModel == null) {
			return null;
		}

		String normalizedPanelUrl = normalizeUrl(panelUrl);
		for (AppInfoModel.UrlModel urlModel : appInfoModel.getResult()) {
			if (normalizeUrl(urlModel.getUrl()).equalsIgnoreCase(normalizedPanelUrl)) {
				return urlModel;
			}
		}

		for (AppInfoModel.UrlModel urlModel : appInfoModel.getResult()) {
			if (safeString(username).equals(extractQueryValue(urlModel.getUrl(), "username"))
					&& safeString(password).equals(extractQueryValue(urlModel.getUrl(), "password"))) {
				return urlModel;
			}
		}

		return null;
	}

	/**
	 * Looks up the first Realm row whose category name or id, as chosen by preferName, equals the
	 * model's value. It returns that row's stored category_name, or "" for special ids, blank
	 * values, no match, or any error.
	 */
	public static String getDefaultCategoryName(int type, CategoryModel categoryModel, boolean preferName) {
		if (categoryModel == null || isSpecialCategoryId(categoryModel.getId())) {
			return "";
		}

		Realm realm = null;
		try {
			realm = Realm.getDefaultInstance();
			String fieldName = preferName ? "category_name" : "category_id";
			String fieldValue = preferName ? categoryModel.getName() : categoryModel.getId();

			if (TextUtils.isEmpty(fieldValue)) {
				return "";
			}

			if (type == TYPE_LIVE) {
				EPGChannel channel = realm.where(EPGChannel.class).equalTo(fieldName, fieldValue).findFirst();
				return channel == null ? "" : safeString(channel.getCategory_name());
			}
			if (type == TYPE_VOD) {
				MovieModel movie = realm.where(MovieModel.class).equalTo(fieldName, fieldValue).findFirst();
				// VOD category names have a literal marker sequence stripped before they are
				// returned.
				return movie == null ? "" : safeString(movie.getCategory_name()).replace("!@#%", "");
			}

			SeriesModel series = realm.where(SeriesModel.class).equalTo(fieldName, fieldValue).findFirst();
			return series == null ? "" : safeString(series.getCategory_name());
		} catch (Exception ignored) {
			return "";
		} finally {
			// The finally block closes the Realm instance on every path, including the early
			// returns inside the try.
			if (realm != null) {
				realm.close();
			}
		}
	}

	/**
	 * Returns a copy of the in-memory filtered list from LTVApp when that list is non-empty.
	 * Otherwise it falls back to a copy of the full stored list for the type.
	 */
	private static List<CategoryModel> getFilteredCategories(PreferenceHelper preferenceHelper, int type) {
		if (type == TYPE_LIVE) {
			if (LTVApp.live_categories_filter != null && !LTVApp.live_categories_filter.isEmpty()) {
				return new ArrayList<>(LTVApp.live_categories_filter);
			}
			return new ArrayList<>(preferenceHelper.getSharedLiveCategoryModels());
		}
		if (type == TYPE_VOD) {
			if (LTVApp.vod_categories_filter != null && !LTVApp.vod_categories_filter.isEmpty()) {
				return new ArrayList<>(LTVApp.vod_categories_filter);
			}
			return new ArrayList<>(preferenceHelper.getSharedPreferenceVodCategory());
		}
		if (LTVApp.series_categories_filter != null && !LTVApp.series_categories_filter.isEmpty()) {
			return new ArrayList<>(LTVApp.series_categories_filter);
		}
		return new ArrayList<>(preferenceHelper.getSharedPreferenceSeriesCategoryModel());
	}

	/**
	 * Returns a mutable copy, so hideCategory can append to it before saving.
	 */
	private static List<String> getHiddenCategoryIds(PreferenceHelper preferenceHelper, int type) {
		if (type == TYPE_LIVE) {
			return new ArrayList<>(preferenceHelper.getSharedPreferenceInvisibleLiveCategories());
		}
		if (type == TYPE_VOD) {
			return new ArrayList<>(preferenceHelper.getSharedPreferenceInvisibleVodCategories());
		}
		return new ArrayList<>(preferenceHelper.getSharedPreferenceInvisibleSeriesCategories());
	}

	/**
	 * Unlike the getters above, this returns the helper's list directly. renameStoredCategory
	 * edits that list in place and saves it back.
	 */
	private static List<CategoryModel> getStoredCategories(PreferenceHelper preferenceHelper, int type) {
		if (type == TYPE_LIVE) {
			return preferenceHelper.getSharedLiveCategoryModels();
		}
		if (type == TYPE_VOD) {
			return preferenceHelper.getSharedPreferenceVodCategory();
		}
		return preferenceHelper.getSharedPreferenceSeriesCategoryModel();
	}

	/**
	 * The steps run in order: add the id once, save, rebuild the filters, push to the panel, then
	 * return the filtered list after the refresh. A null model or blank id returns an immutable
	 * empty list and saves nothing.
	 */
	public static List<CategoryModel> hideCategory(Context context, int type, CategoryModel categoryModel) {
		if (categoryModel == null || TextUtils.isEmpty(categoryModel.getId())) {
			return Collections.emptyList();
		}

		PreferenceHelper preferenceHelper = new PreferenceHelper(context);
		List<String> hiddenIds = getHiddenCategoryIds(preferenceHelper, type);
		if (!hiddenIds.contains(categoryModel.getId())) {
			hiddenIds.add(categoryModel.getId());
		}
		saveHiddenCategoryIds(preferenceHelper, type, hiddenIds);
		refreshHiddenFilters(context, preferenceHelper);
		syncCurrentProfile(context);
		return getFilteredCategories(preferenceHelper, type);
	}

	/**
	 * The ids are compared ignoring case. A null id returns false.
	 */
	public static boolean isSpecialCategoryId(String categoryId) {
		return "add_group".equalsIgnoreCase(categoryId)
				|| "resume_id".equalsIgnoreCase(categoryId)
				|| "all_id".equalsIgnoreCase(categoryId)
				|| "fav_id".equalsIgnoreCase(categoryId)
				|| "lock_id".equalsIgnoreCase(categoryId);
	}

	/**
	 * Two models match by id, ignoring case, when both have ids. Otherwise they match by name,
	 * with null treated as "", so two models without ids or names also match.
	 */
	private static boolean matchesCategory(CategoryModel left, CategoryModel right) {
		if (left == null || right == null) {
			return false;
		}
		if (!TextUtils.isEmpty(left.getId()) && !TextUtils.isEmpty(right.getId())) {
			return left.getId().equalsIgnoreCase(right.getId());
		}
		return safeString(left.getName()).equalsIgnoreCase(safeString(right.getName()));
	}

	private static String normalizeUrl(String rawUrl) {
		String normalized = safeString(rawUrl).replace(" ", "").trim();
		if (normalized.isEmpty()) {
			return "";
		}

		try {
			URL url = new URL(normalized);
			StringBuilder builder = new StringBuilder();
			builder.append(url.getProtocol().toLowerCase(Locale.US));
			builder.append("://");
			builder.append(url.getAuthority().toLowerCase(Locale.US));
			builder.append(url.getPath());
			if (!TextUtils.isEmpty(url.getQuery())) {
				builder.append("?");
				builder.append(url.getQuery());
			}
			return builder.toString();
		} catch (Exception ignored) {
			return normalized;
		}
	}

	/**
	 * Never returns null. Bad JSON, or JSON that parses to null, gives an empty list.
	 */
	private static List<String> parseStringList(String json) {
		try {
			List<String> values = GSON.fromJson(json, new TypeToken<List<String>>(){}.getType());
			return values == null ? new ArrayList<String>() : values;
		} catch (Exception ignored) {
			return new ArrayList<>();
		}
	}

	/**
	 * Returns the key the caller should use as the user id. If the credentials or MAC address are
	 * blank, it falls back to Utils.getUserId and does no sync. Otherwise it restores the remote
	 * snapshot. If there is none, it may copy the current profile's data under the new key.
	 */
	public static String prepareProfileLogin(Context context, String panelUrl, String username, String password) {
		String normalizedPanelUrl = normalizeUrl(panelUrl);
		PreferenceHelper preferenceHelper = new PreferenceHelper(context);
		String profileKey = buildProfileKey(preferenceHelper.getSharedPreferenceMacAddress(), username, password);

		if (TextUtils.isEmpty(profileKey)) {
			return Utils.getUserId(normalizedPanelUrl);
		}

		if (!applyRemoteProfile(context, preferenceHelper, normalizedPanelUrl, username, password, profileKey)) {
			if (shouldCloneCurrentProfile(preferenceHelper, profileKey, username, password)) {
				// The copy has to read the old user id before setSharedPreferenceUserId replaces
				// it.
				cloneCategoryScopedData(preferenceHelper, preferenceHelper.getSharedPreferenceUserId(), profileKey);
				preferenceHelper.setSharedPreferenceUserId(profileKey);
				refreshHiddenFilters(context, preferenceHelper);
			}
		}
		return profileKey;
	}

	/**
	 * Passes each type's current hidden-id list to Constants. Every path that changes hidden lists
	 * or names calls this.
	 */
	private static void refreshHiddenFilters(Context context, PreferenceHelper preferenceHelper) {
		Constants.getLiveGroupModels(preferenceHelper.getSharedPreferenceInvisibleLiveCategories(), context);
		Constants.getVodGroupModels(preferenceHelper.getSharedPreferenceInvisibleVodCategories(), context);
		Constants.getSeriesGroupModels(preferenceHelper.getSharedPreferenceInvisibleSeriesCategories(), context);
	}

	/**
	 * Searches the whole list by id first and then by name. A target whose id matches nothing can
	 * still take an item with the same name but a different id. The matched item is removed from
	 * the source and returned; null means no match.
	 */
	private static CategoryModel removeMatchingCategory(List<CategoryModel> source, CategoryModel target) {
		if (source == null || target == null) {
			return null;
		}

		for (int i = 0; i < source.size(); i++) {
			CategoryModel item = source.get(i);
			if (!TextUtils.isEmpty(target.getId()) && target.getId().equalsIgnoreCase(item.getId())) {
				return source.remove(i);
			}
		}

		for (int i = 0; i < source.size(); i++) {
			CategoryModel item = source.get(i);
			if (safeString(target.getName()).equalsIgnoreCase(safeString(item.getName()))) {
				return source.remove(i);
			}
		}

		return null;
	}

	/**
	 * Returns false for a blank name or when no stored category matches. On success it updates
	 * both the stored list and the caller's model, then rebuilds the filters and syncs.
	 */
	public static boolean renameStoredCategory(Context context, int type, CategoryModel categoryModel, String newName) {
		if (categoryModel == null || TextUtils.isEmpty(newName)) {
			return false;
		}

		String trimmedName = newName.trim();
		if (trimmedName.isEmpty()) {
			return false;
		}

		PreferenceHelper preferenceHelper = new PreferenceHelper(context);
		List<CategoryModel> storedCategories = getStoredCategories(preferenceHelper, type);
		if (!updateCategoryName(storedCategories, categoryModel, trimmedName)) {
			return false;
		}

		saveStoredCategories(preferenceHelper, type, storedCategories);
		categoryModel.setName(trimmedName);
		refreshHiddenFilters(context, preferenceHelper);
		syncCurrentProfile(context);
		return true;
	}

	/**
	 * Rewrites savedCategories in place. The first specialItemsCount entries stay first, then come
	 * matches in the order of reorderedCategories, then any leftovers. Example: saved
	 * [S0,S1,A,B,C], reordered [S0,S1,C,A] and count 2 give [S0,S1,C,A,B].
	 */
	public static void reorderSavedCategoryModels(List<CategoryModel> savedCategories,
	                                              List<CategoryModel> reorderedCategories,
	                                              int specialItemsCount) {
		// If there is nothing past the special prefix, the list is left as it is.
		if (savedCategories == null || specialItemsCount >= savedCategories.size()) {
			return;
		}

		List<CategoryModel> specialCategories = new ArrayList<>();
		List<CategoryModel> remainingCategories = new ArrayList<>();
		for (int i = 0; i < specialItemsCount; i++) {
			specialCategories.add(savedCategories.get(i));
		}
		for (int i = specialItemsCount; i < savedCategories.size(); i++) {
			remainingCategories.add(savedCategories.get(i));
		}

		savedCategories.clear();
		savedCategories.addAll(specialCategories);

		if (reorderedCategories != null) {
			// Reordered entries start at specialItemsCount as well, since that list is expected to
			// begin with the same special items.
			for (int i = specialItemsCount; i < reorderedCategories.size(); i++) {
				CategoryModel target = reorderedCategories.get(i);
				CategoryModel match = removeMatchingCategory(remainingCategories, target);
				if (match != null) {
					// The saved item takes the name shown in the reordered list, but special ids
					// keep their own name and a blank target name is ignored.
					if (!isSpecialCategoryId(match.getId()) && !TextUtils.isEmpty(target.getName())) {
						match.setName(target.getName());
					}
					savedCategories.add(match);
				}
			}
		}

		// Categories not found in the reordered list keep their relative order at the end, so none
		// are lost.
		savedCategories.addAll(remainingCategories);
	}

	private static String safeString(String value) {
		return value == null ? "" : value;
	}

	private static void saveHiddenCategoryIds(PreferenceHelper preferenceHelper, int type, List<String> ids) {
		if (type == TYPE_LIVE) {
			preferenceHelper.setSharedPreferenceInvisibleLiveCategories(ids);
		} else if (type == TYPE_VOD) {
			preferenceHelper.setSharedPreferenceInvisibleVodCategories(ids);
		} else {
			preferenceHelper.setSharedPreferenceInvisibleSeriesCategories(ids);
		}
	}

	private static void saveStoredCategories(PreferenceHelper preferenceHelper, int type,
	                                         List<CategoryModel> categories) {
		if (type == TYPE_LIVE) {
			preferenceHelper.setSharedPreferenceLiveCategory(categories);
		} else if (type == TYPE_VOD) {
			preferenceHelper.setSharedPreferenceVodCategory(categories);
		} else {
			preferenceHelper.setSharedPreferenceSeriesCategory(categories);
		}
	}

	/**
	 * Returns true only when there is a current user id that differs from the target key and the
	 * stored username and password equal the ones given, comparing null as "".
	 */
	private static boolean shouldCloneCurrentProfile(PreferenceHelper preferenceHelper, String targetProfileKey,
	                                                String username, String password) {
		String currentUserId = preferenceHelper.getSharedPreferenceUserId();
		if (TextUtils.isEmpty(currentUserId) || currentUserId.equalsIgnoreCase(targetProfileKey)) {
			return false;
		}

		String currentUsername = safeString(preferenceHelper.getSharedPreferenceUsername());
		String currentPassword = safeString(preferenceHelper.getSharedPreferencePassword());
		return currentUsername.equals(safeString(username))
				&& currentPassword.equals(safeString(password));
	}

	/**
	 * Refreshes the saved channel order from Realm first, so the payload carries the latest order.
	 * It returns quietly if the MAC address, username or password is empty. Any exception is
	 * swallowed, so callers never see a failure.
	 */
	public static void syncCurrentProfile(Context context) {
		try {
			PreferenceHelper preferenceHelper = new PreferenceHelper(context);
			LiveChannelOrderSync.updateSavedOrderFromRealm(context, preferenceHelper);
			String macAddress = preferenceHelper.getSharedPreferenceMacAddress();
			String username = preferenceHelper.getSharedPreferenceUsername();
			String password = preferenceHelper.getSharedPreferencePassword();
			if (TextUtils.isEmpty(macAddress) || TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
				return;
			}

			JSONObject requestParams = new JSONObject();
			requestParams.put("mac_address", macAddress);
			requestParams.put("username", username);
			requestParams.put("password", password);
			// The whole payload travels as one JSON string field, and applyRemoteProfile later
			// reads the same shape back from the URL entry's category sync value.
			requestParams.put("prefs_json", GSON.toJson(buildPayload(preferenceHelper)));

			GetDataRequest request = new GetDataRequest(context.getApplicationContext(), 9001);
			// The response listener does nothing, so the result of the post is not checked.
			request.setOnGetResponseListener(new GetDataRequest.OnGetResponseListener() {
				@Override
				public void OnGetResponseResult(JSONObject jsonObject, int num) {
				}
			});
			request.getResponse(requestParams, PanelUrl._panelUrl.concat("category_sync"));
		} catch (Exception ignored) {
		}
	}

	/**
	 * Renames only the first category that matchesCategory accepts. It returns false for a null
	 * list or when nothing matches.
	 */
	private static boolean updateCategoryName(List<CategoryModel> categories, CategoryModel target, String newName) {
		if (categories == null) {
			return false;
		}

		for (CategoryModel item : categories) {
			if (matchesCategory(item, target)) {
				item.setName(newName);
				return true;
			}
		}

		return false;
	}

	/**
	 * Gson maps each field to the snake_case JSON name in its annotation. Fields missing from the
	 * JSON stay null, which is why applyRemoteProfile checks each one before writing.
	 */
	@SuppressWarnings("unused")
	private static final class CategorySyncPayload {
		@SerializedName("version")
		int version = 1;

		@SerializedName("live_categories")
		List<CategoryModel> liveCategories;

		@SerializedName("vod_categories")
		List<CategoryModel> vodCategories;

		@SerializedName("series_categories")
		List<CategoryModel> seriesCategories;

		@SerializedName("hidden_live")
		List<String> hiddenLive;

		@SerializedName("hidden_vod")
		List<String> hiddenVod;

		@SerializedName("hidden_series")
		List<String> hiddenSeries;

		@SerializedName("my_groups")
		List<String> myGroups;

		/**
		 * Maps a group name to that group's channel list.
		 */
		@SerializedName("my_group_channels")
		Map<String, List<String>> myGroupChannels;

		@SerializedName("live_channel_order")
		List<String> liveChannelOrder;

		@SerializedName("live_favorites")
		List<String> liveFavorites;

		@SerializedName("live_locks")
		List<String> liveLocks;

		/**
		 * Is read and written only through LiveChannelEditSync.
		 */
		@SerializedName("live_channel_names")
		Map<String, String> liveChannelNames;
	}
}
