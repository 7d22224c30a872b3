/*
 * Stores the user's live channel order as a per-user JSON list of channel keys in
 * SharedPreferences. The order is applied by renumbering the channelID field of EPGChannel rows in
 * Realm. updateSavedOrderFromRealm records the current channelID order, and applySavedOrder writes
 * a stored order back. channelKey and findChannel define the key, a stream id or else a name, that
 * LiveChannelEditSync also uses.
 */
package com.fenvozo.livestore.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fenvozo.livestore.models.EPGChannel;
import com.google.gson.Gson;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class LiveChannelOrderSync {

    private static final String KEY_LIVE_CHANNEL_ORDER = "live_channel_order";
    private static final Gson GSON = new Gson();

    private LiveChannelOrderSync() {
    }

    /**
     * The default Realm is opened only when an order is stored and is closed after the
     * renumbering; any exception is swallowed.
     */
    public static void applySavedOrder(Context context) {
        try {
            List<String> saved = getSavedOrder(new PreferenceHelper(context));
            if (saved.isEmpty()) {
                return;
            }

            Realm realm = Realm.getDefaultInstance();
            realm.executeTransaction(new ApplyTransaction(saved));
            realm.close();
        } catch (Exception ignored) {
        }
    }

    /**
     * Uses the stream id when it is present and the name otherwise. A null channel gives "", which
     * callers test with isEmpty.
     */
    public static String channelKey(EPGChannel channel) {
        if (channel == null) {
            return "";
        }
        String id = channel.getStream_id();
        if (TextUtils.isEmpty(id)) {
            id = channel.getName();
        }
        return id;
    }

    /**
     * Searches by stream id first and then by name, which covers both kinds of key that channelKey
     * produces. An empty key returns null without a query.
     */
    public static EPGChannel findChannel(Realm realm, String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        EPGChannel channel = realm.where(EPGChannel.class).equalTo("stream_id", key).findFirst();
        if (channel != null) {
            return channel;
        }
        return realm.where(EPGChannel.class).equalTo("name", key).findFirst();
    }

    /**
     * Missing, empty or unparsable data gives a new empty list, never null.
     */
    @SuppressWarnings("unchecked")
    public static List<String> getSavedOrder(PreferenceHelper helper) {
        try {
            String saved = helper.settings.getString(buildKey(helper), "");
            if (TextUtils.isEmpty(saved)) {
                return new ArrayList<>();
            }
            List<String> list = GSON.fromJson(saved, List.class);
            return list != null ? list : new ArrayList<>();
        } catch (Exception ignored) {
            return new ArrayList<>();
        }
    }

    /**
     * Unlike saveRestoredOrder, this method writes an empty list as "[]" instead of skipping it.
     */
    public static void saveOrder(PreferenceHelper helper, List<String> order) {
        if (helper == null || order == null) {
            return;
        }
        SharedPreferences.Editor editor = helper.settings.edit();
        editor.putString(buildKey(helper), GSON.toJson(order));
        editor.apply();
    }

    /**
     * Null or empty lists are ignored, so a restore cannot clear a stored order.
     */
    public static void saveRestoredOrder(PreferenceHelper helper, List<String> order) {
        if (order == null || order.isEmpty()) {
            return;
        }
        saveOrder(helper, new ArrayList<>(order));
    }

    /**
     * Collects each channel's key in ascending channelID order and skips empty keys. When no key
     * is found it saves nothing, so the previous order stays.
     */
    public static void updateSavedOrderFromRealm(Context context, PreferenceHelper helper) {
        try {
            List<String> list = new ArrayList<>();
            Realm realm = Realm.getDefaultInstance();
            List<EPGChannel> channels = realm.where(EPGChannel.class).sort("channelID").findAll();
            for (EPGChannel channel : channels) {
                String key = channelKey(channel);
                if (!TextUtils.isEmpty(key)) {
                    list.add(key);
                }
            }
            if (!list.isEmpty()) {
                saveOrder(helper, list);
            }
            realm.close();
        } catch (Exception ignored) {
        }
    }

    private static String buildKey(PreferenceHelper helper) {
        return KEY_LIVE_CHANNEL_ORDER + helper.getSharedPreferenceUserId();
    }

    private static final class ApplyTransaction implements Realm.Transaction {
        private final List<String> order;

        /**
         * Keys that match no channel take no position. For example, a saved order ["b","a"] with
         * channels a=0, b=1 and c=2 gives b=0 and a=1; the sorted pass then finds only c outside
         * the list and gives it 2.
         */
        ApplyTransaction(List<String> order) {
            this.order = order;
        }

        // Channels from the saved order come first; the remaining ones follow in their current order.
        @Override
        public void execute(Realm realm) {
            Set<String> ids = new HashSet<>(order);
            int position = 0;
            for (String id : order) {
                EPGChannel channel = findChannel(realm, id);
                if (channel != null) {
                    channel.setChannelID(position);
                    position++;
                }
            }

            // This query runs after the first loop, so it sorts by the IDs that loop has just
            // assigned.
            List<EPGChannel> channels = realm.where(EPGChannel.class).sort("channelID").findAll();
            for (EPGChannel channel : channels) {
                if (!ids.contains(channelKey(channel))) {
                    channel.setChannelID(position);
                    position++;
                }
            }
        }
    }
}
