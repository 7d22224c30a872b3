package com.fenvozo.livestore;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.PanelUrl;
import com.Renromex.Config.TvApi;
import com.fenvozo.livestore.helper.PreferenceHelper;
import com.fenvozo.livestore.models.CategoryModel;
import com.fenvozo.livestore.models.EPGChannel;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.realm.Realm;

import java.io.InputStreamReader;
import java.io.Reader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** Shared by the tests: one stand-in server for the run, playlist input, waiting on the looper. */
public final class TestSupport {
    /**
     * One server for the whole JVM, so every test shares its port and programmes.
     */
    private static StandInServer server;

    private TestSupport() {
    }

    /**
     * The stand-in server, with the panel addresses pointed at it before any use. It listens on the
     * port of the system property standin.port, by default a free one.
     */
    public static synchronized StandInServer server() throws Exception {
        if (server == null) {
            // Port 0 lets the system pick a free port.
            server = new StandInServer(Integer.getInteger("standin.port", 0));
        }
        TvApi.mApiUrl = server.url();
        PanelUrl._panelUrl = server.url();
        return server;
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static PreferenceHelper prefs() {
        return new PreferenceHelper(context());
    }

    /** Stores channels given as a JSON array of EPGChannel fields. */
    public static void channels(String json) {
        // Gson matches JSON keys to the EPGChannel field names.
        EPGChannel[] channels = new Gson().fromJson(json, EPGChannel[].class);
        Realm.getDefaultInstance().executeTransaction(realm -> {
            for (EPGChannel channel : channels) {
                // A channel whose num already exists replaces the stored one.
                realm.copyToRealmOrUpdate(channel);
            }
        });
    }

    public static EPGChannel channel(String num) {
        // Null when no channel has this number.
        return Realm.getDefaultInstance().where(EPGChannel.class).equalTo("num", num).findFirst();
    }

    /**
     * Puts the sample playlist in place, as the login and playlist screens of the larger app would:
     * settings, categories and the last category and channel in preferences, channels in Realm, programmes on the stand-in.
     */
    public static void playlist(StandInServer server) throws Exception {
        JsonObject playlist;
        try (Reader reader = new InputStreamReader(TestSupport.class.getResourceAsStream("/playlist.json"), "UTF-8")) {
            playlist = JsonParser.parseReader(reader).getAsJsonObject();
        }
        Gson gson = new Gson();
        PreferenceHelper helper = prefs();
        // apply writes to disk in the background, but the in-memory preferences hold the values at
        // once.
        helper.settings.edit().putString("server_url", server.url())
                .putString("username", playlist.get("username").getAsString())
                .putString("password", playlist.get("password").getAsString()).apply();
        helper.setSharedPreferenceCategoryPos(playlist.get("saved_category_pos").getAsInt());
        helper.setSharedPreferenceChannelPos(playlist.get("saved_channel_pos").getAsInt());
        helper.setSharedPreferenceLiveCategory(Arrays.asList(gson.fromJson(playlist.get("live_categories"), CategoryModel[].class)));
        List<String> groups = new ArrayList<>();
        // Groups keep the key order of my_group in the JSON, because Gson's JsonObject preserves
        // insertion order.
        for (Map.Entry<String, JsonElement> group : playlist.getAsJsonObject("my_group").entrySet()) {
            groups.add(group.getKey());
            helper.setSharedPreferenceMyGroupChannels(group.getKey(), Arrays.asList(gson.fromJson(group.getValue(), String[].class)));
        }
        helper.setSharedPreferenceMyGroupCategory(groups);
        helper.setSharedPreferenceLiveLockChannels(Arrays.asList(gson.fromJson(playlist.get("live_lock_names"), String[].class)));
        channels(playlist.get("channels").toString());
        long now = System.currentTimeMillis() / 1000;
        for (Map.Entry<String, JsonElement> channel : playlist.getAsJsonObject("programmes_minutes_from_now").entrySet()) {
            List<StandInServer.Programme> programmes = new ArrayList<>();
            for (JsonElement element : channel.getValue().getAsJsonArray()) {
                JsonObject programme = element.getAsJsonObject();
                programmes.add(new StandInServer.Programme(programme.get("title").getAsString(),
                        now + 60 * programme.get("start").getAsLong(), now + 60 * programme.get("stop").getAsLong()));
            }
            server.programmes.put(channel.getKey(), programmes);
        }
    }

    /** Runs the main looper, its clock moving on, until the condition holds; fails after 40 s of it. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 400 rounds of 100 ms make 40 s of looper time. The real sleeps add about 10 s of wall
        // time.
        for (int i = 0; i < 400; i++) {
            // Moves the looper clock on and runs every task that falls due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            // The real sleep gives background threads, such as the network requests, time to post
            // their results.
            Thread.sleep(25);
        }
        fail("condition not reached");
    }
}
