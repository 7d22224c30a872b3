/*
 * Tests how CategorySyncHelper picks and activates a profile at login and restores category
 * settings, and how it hides, reorders, renames and names categories. prepareProfileLogin looks
 * for a panel entry in the "app_info" preference whose URL or credentials fit the login. It
 * returns the profile key, stores it as the user id, and applies the entry's category_sync JSON:
 * hidden live categories, custom groups and their channels, and saved channel names. When no entry
 * fits but the login matches the current credentials, the current profile's settings are copied to
 * the new key. Every test starts from login(), which saves a MAC address, user "u", password "p",
 * user id "old" and live categories all_id, 1, 2 and 3.
 */
package com.fenvozo.livestore.helper;

import static com.fenvozo.livestore.TestSupport.channels;
import static com.fenvozo.livestore.TestSupport.context;
import static com.fenvozo.livestore.TestSupport.prefs;
import static com.fenvozo.livestore.TestSupport.server;
import static com.fenvozo.livestore.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenvozo.livestore.apps.LTVApp;
import com.fenvozo.livestore.models.CategoryModel;
import com.fenvozo.livestore.models.MovieModel;
import com.fenvozo.livestore.utils.Utils;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CategorySyncHelperTest {
    /**
     * The key prepareProfileLogin returns for MAC "aa:bb:cc" (in either case), user "u" and
     * password "p", whatever panel host the login URL names.
     */
    private static final String KEY = "8128fd9b8e148720d92dff7e04e349427a06c14dbe43b8314937cce0ce55fa20";
    /**
     * Escaped twice, once for Java and once to sit inside the double-quoted category_sync value.
     * It hides live category "2", defines group "Kids" holding "BBC" and keeps a name record for
     * stream "11".
     */
    private static final String SYNC = "{\\\"hidden_live\\\":[\\\"2\\\"],\\\"my_groups\\\":[\\\"Kids\\\"],"
            + "\\\"my_group_channels\\\":{\\\"Kids\\\":[\\\"BBC\\\"]},\\\"live_channel_names\\\":{\\\"11\\\":\\\"BBC|||Alpha\\\"}}";

    private PreferenceHelper helper;

    @Before
    public void login() {
        helper = prefs();
        helper.settings.edit().putString("mac_address", "aa:bb:cc").putString("username", "u")
                .putString("password", "p").putString("user_id", "old").apply();
        helper.setSharedPreferenceLiveCategory(categories("all_id", "1", "2", "3"));
    }

    private static List<CategoryModel> categories(String... ids) {
        List<CategoryModel> list = new ArrayList<>();
        for (String id : ids) {
            list.add(new CategoryModel(id, "name " + id));
        }
        return list;
    }

    /**
     * Saves an app_info with a single panel entry at url, carrying SYNC.
     */
    private void panelEntry(String url) {
        helper.settings.edit().putString("app_info", "{result:[{url:'" + url + "',category_sync:\"" + SYNC + "\"}]}").apply();
    }

    private static List<String> ids(List<CategoryModel> categories) {
        List<String> ids = new ArrayList<>();
        for (CategoryModel category : categories) {
            ids.add(category.getId());
        }
        return ids;
    }

    @Test
    public void loginRestoresFromPanelThenHideUploads() throws Exception {
        StandInServer server = server();
        panelEntry("http://Panel.Example/get.php?username=u&password=p");
        // The login URL has a leading space and an upper-case scheme but still matches the entry's
        // mixed-case host. Restoring SYNC drops category 2 from the live filter.
        assertEquals(KEY, CategorySyncHelper.prepareProfileLogin(context(), " HTTP://panel.example/get.php?username=u&password=p", "u", "p"));
        assertEquals(KEY, helper.getSharedPreferenceUserId());
        assertEquals(Arrays.asList("all_id", "1", "3"), ids(LTVApp.live_categories_filter));
        assertEquals(Arrays.asList("BBC"), helper.getSharedPreferenceMyGroupChannels("Kids"));
        assertEquals("BBC|||Alpha", LiveChannelEditSync.getSavedNames(helper).get("11"));

        // Hiding "3" returns the categories still visible and uploads the settings. waitFor polls
        // the server's record under key "MAC|user" until it holds both hidden ids.
        List<CategoryModel> visible = CategorySyncHelper.hideCategory(context(), CategorySyncHelper.TYPE_LIVE, new CategoryModel("3", "x"));
        assertEquals(Arrays.asList("all_id", "1"), ids(visible));
        waitFor(() -> server.categorySync.containsKey("aa:bb:cc|u"));
        assertTrue(server.categorySync.get("aa:bb:cc|u").get("prefs_json").contains("\"hidden_live\":[\"2\",\"3\"]"));
    }

    @Test
    public void profileKeyAndPanelMatching() {
        // Credentials in the stored URL find the entry when the panel address changed.
        panelEntry("http://old.example/get.php?USERNAME=u&password=p");
        helper.settings.edit().putString("mac_address", "AA:BB:CC").apply();
        // The entry is found through its credentials even though its host differs and its query
        // spells USERNAME in capitals; the upper-case MAC still yields KEY.
        assertEquals(KEY, CategorySyncHelper.prepareProfileLogin(context(), "http://new.example/x", "u", "p"));
        assertEquals(Arrays.asList("2"), helper.getSharedPreferenceInvisibleLiveCategories());

        // Other credentials match nothing and clone nothing: the old profile stays active.
        helper.settings.edit().putString("user_id", "old").apply();
        // Password "q" gives another key, and since nothing matches, the user id stays "old".
        assertFalse(KEY.equals(CategorySyncHelper.prepareProfileLogin(context(), "http://new.example/x", "u", "q")));
        assertEquals("old", helper.getSharedPreferenceUserId());

        helper.settings.edit().putString("mac_address", " ").apply();
        // With a blank MAC the key is Utils.getUserId of the URL with its scheme and host
        // lower-cased and the path "A" unchanged.
        assertEquals(Utils.getUserId("http://panel.example/A"), CategorySyncHelper.prepareProfileLogin(context(), "HTTP://PANEL.example/A", "u", "p"));
    }

    /**
     * No panel entry exists, so the same credentials copy the current category position and groups
     * into the profile under KEY.
     */
    @Test
    public void sameLoginClonesCurrentProfile() {
        helper.setSharedPreferenceCategoryPos(7);
        helper.setSharedPreferenceMyGroupCategory(Arrays.asList("Kids"));
        helper.setSharedPreferenceMyGroupChannels("Kids", Arrays.asList("BBC"));
        assertEquals(KEY, CategorySyncHelper.prepareProfileLogin(context(), "http://panel.example/", "u", "p"));
        assertEquals(KEY, helper.getSharedPreferenceUserId());
        assertEquals(7, helper.getSharedPreferenceCategoryPos());
        assertEquals(Arrays.asList("BBC"), helper.getSharedPreferenceMyGroupChannels("Kids"));
    }

    /**
     * With offset 2 the first two saved rows stay fixed. From the reordered list, "3" moves ahead
     * of 1 and 2 and takes the name "Docu", while 1 and 2 keep their earlier order.
     */
    @Test
    public void reorderRenameAndDefaultNames() {
        List<CategoryModel> saved = new ArrayList<>(Arrays.asList(new CategoryModel("add_group", "Add"),
                new CategoryModel("resume_id", "Recent"), new CategoryModel("1", "News"),
                new CategoryModel("2", "Sport"), new CategoryModel("3", "Docs")));
        List<CategoryModel> reordered = Arrays.asList(new CategoryModel("x", "x"), new CategoryModel("y", "y"),
                new CategoryModel("3", "Docu"), new CategoryModel("", "news"));
        CategorySyncHelper.reorderSavedCategoryModels(saved, reordered, 2);
        assertEquals(Arrays.asList("add_group", "resume_id", "3", "1", "2"), ids(saved));
        assertEquals("Docu", saved.get(2).getName());

        // The new name is trimmed, and index 2 of the stored list holds category "2". A category
        // id that is not stored returns false.
        assertTrue(CategorySyncHelper.renameStoredCategory(context(), CategorySyncHelper.TYPE_LIVE, new CategoryModel("2", "?"), " Football "));
        assertEquals("Football", helper.getSharedLiveCategoryModels().get(2).getName());
        assertFalse(CategorySyncHelper.renameStoredCategory(context(), CategorySyncHelper.TYPE_LIVE, new CategoryModel("9", "?"), "New"));

        channels("[{num:'1',name:'BBC',category_id:'1',category_name:'News'}]");
        MovieModel movie = new MovieModel();
        movie.category_id = "5";
        movie.category_name = "Films!@#%";
        Realm.getDefaultInstance().executeTransaction(realm -> realm.copyToRealmOrUpdate(movie));
        // Live names come from a channel's category_name, and VOD names from the movie's
        // category_name with "!@#%" removed. all_id with true gives "".
        assertEquals("News", CategorySyncHelper.getDefaultCategoryName(CategorySyncHelper.TYPE_LIVE, new CategoryModel("1", "x"), false));
        assertEquals("Films", CategorySyncHelper.getDefaultCategoryName(CategorySyncHelper.TYPE_VOD, new CategoryModel("5", "x"), false));
        assertEquals("", CategorySyncHelper.getDefaultCategoryName(CategorySyncHelper.TYPE_LIVE, new CategoryModel("all_id", "News"), true));
    }
}
