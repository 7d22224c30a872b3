package com.fenvozo.livestore;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.PanelUrl;
import com.Renromex.Config.TvApi;
import com.fenvozo.livestore.helper.PreferenceHelper;
import com.fenvozo.livestore.models.EPGChannel;
import com.google.gson.Gson;

import io.realm.Realm;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** Shared by the tests: one stand-in server for the run, playlist input, waiting on the looper. */
public final class TestSupport {
    private static StandInServer server;

    private TestSupport() {
    }

    /** The stand-in server, with the panel addresses pointed at it before any use. */
    public static synchronized StandInServer server() throws Exception {
        if (server == null) {
            server = new StandInServer(0);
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
        EPGChannel[] channels = new Gson().fromJson(json, EPGChannel[].class);
        Realm.getDefaultInstance().executeTransaction(realm -> {
            for (EPGChannel channel : channels) {
                realm.copyToRealmOrUpdate(channel);
            }
        });
    }

    public static EPGChannel channel(String num) {
        return Realm.getDefaultInstance().where(EPGChannel.class).equalTo("num", num).findFirst();
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("condition not reached");
    }
}
