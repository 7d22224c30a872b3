/*
 * Builds the visible live, VOD and series category lists from those stored in preferences,
 * dropping each id found in the given hidden list. Each result is stored in the matching LTVApp
 * static field and also returned. The live builder also rebuilds xxx_live_categories on every
 * call, from all stored live categories, hidden ones included.
 */
package com.fenvozo.livestore.apps;

import android.content.Context;

import com.fenvozo.livestore.helper.PreferenceHelper;
import com.fenvozo.livestore.models.CategoryModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Constants {
    // Ids of the live categories whose names mark them as adult.
    public static List<String> xxx_live_categories = new ArrayList<>();

    public static List<CategoryModel> getLiveGroupModels(List<String> invisibleIds, Context context) {
        List<CategoryModel> categories = new PreferenceHelper(context).getSharedLiveCategoryModels();
        // The list is replaced rather than cleared, so a reference taken earlier keeps the old
        // ids.
        xxx_live_categories = new ArrayList<>();
        for (CategoryModel category : categories) {
            // Names are lowercased with Locale.US so the match does not depend on the device
            // language, and a null name never matches. For example, "Adult Live" becomes "adult
            // live" and its id is added.
            String name = category.getName() == null ? "" : category.getName().toLowerCase(Locale.US);
            if (name.contains("adult") || name.contains("xxx") || name.contains("porn")) {
                xxx_live_categories.add(category.getId());
            }
        }
        LTVApp.live_categories_filter = visible(categories, invisibleIds);
        return LTVApp.live_categories_filter;
    }

    public static List<CategoryModel> getVodGroupModels(List<String> invisibleIds, Context context) {
        LTVApp.vod_categories_filter = visible(new PreferenceHelper(context).getSharedPreferenceVodCategory(), invisibleIds);
        return LTVApp.vod_categories_filter;
    }

    public static List<CategoryModel> getSeriesGroupModels(List<String> invisibleIds, Context context) {
        LTVApp.series_categories_filter = visible(new PreferenceHelper(context).getSharedPreferenceSeriesCategoryModel(), invisibleIds);
        return LTVApp.series_categories_filter;
    }

    /**
     * Keeps the stored order and drops a category only on an exact id match in invisibleIds.
     */
    private static List<CategoryModel> visible(List<CategoryModel> categories, List<String> invisibleIds) {
        List<CategoryModel> result = new ArrayList<>();
        for (CategoryModel category : categories) {
            if (!invisibleIds.contains(category.getId())) {
                result.add(category);
            }
        }
        return result;
    }
}
