/*
 * Wraps one shared Realm in a lazily created singleton and builds live-channel queries from a
 * category id, search text and sort order. The special ids pick a flag filter (recent, favorite,
 * locked) or no filter at all, and any other id filters by category. The query then passes through
 * search, which may add a name filter, and sort, which fixes the order, before findAll runs it.
 * Flag changes go through change, which finds every channel with a given name inside an
 * asynchronous Realm transaction, applies a small lambda to each one and then reports to the
 * listener.
 */
package com.fenvozo.livestore.helper;

import android.text.TextUtils;

import com.fenvozo.livestore.models.CategoryModel;
import com.fenvozo.livestore.models.EPGChannel;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

/**
 * Queries and flag changes on the stored live channels. The live category list starts with the
 * special rows add_group, resume_id (recent), all_id, fav_id and lock_id.
 */
public class RealmController {
    /**
     * Created on the first with() call and kept for the life of the process; its realm field
     * serves every query.
     */
    private static RealmController instance;
    public Realm realm;

    public interface OnRealmChanged {
        void onChanged(boolean success);
    }

    private RealmController() {
        // Realm instances belong to the thread that opened them, so the singleton's queries must
        // run on the thread of the first with() call.
        realm = Realm.getDefaultInstance();
    }

    public static RealmController with() {
        if (instance == null) {
            instance = new RealmController();
        }
        return instance;
    }

    /**
     * M3U playlists match a category by name, Xtream ones by id. Order 1 sorts by name, 2 by name
     * descending, anything else by the live rank and then the saved channel order.
     */
    public RealmResults<EPGChannel> getLiveChannelsByCategory(CategoryModel category, String search, boolean isM3u, int order) {
        RealmQuery<EPGChannel> query = realm.where(EPGChannel.class);
        // Ids are compared ignoring case, so "ALL_ID" also means every channel; any id that is
        // none of the four special ones, add_group included, goes to the category filter.
        String id = category.getId();
        if ("resume_id".equalsIgnoreCase(id)) {
            query.equalTo("is_recent", true);
        } else if ("fav_id".equalsIgnoreCase(id)) {
            query.equalTo("is_favorite", true);
        } else if ("lock_id".equalsIgnoreCase(id)) {
            query.equalTo("is_locked", true);
        } else if (!"all_id".equalsIgnoreCase(id)) {
            // M3U example: category name "News" keeps only channels whose category_name is exactly
            // "News"; Xtream compares category_id with the id instead.
            if (isM3u) {
                query.equalTo("category_name", category.getName());
            } else {
                query.equalTo("category_id", id);
            }
        }
        // The recent list ignores order and always puts the most recently played channel first, by
        // recent_time.
        if ("resume_id".equalsIgnoreCase(id)) {
            return search(query, search).sort("recent_time", Sort.DESCENDING).findAll();
        }
        // Example: order 1 with search "bbc" gives channels whose name contains bbc in any case,
        // sorted A to Z.
        return sort(search(query, search), order).findAll();
    }

    public RealmResults<EPGChannel> getEpgChannelsByNameArray(List<String> names, String search) {
        // Keeps channels whose name is one of the given names, then applies the same search filter
        // and the default rank order (order 0).
        RealmQuery<EPGChannel> query = realm.where(EPGChannel.class).in("name", names.toArray(new String[0]));
        return sort(search(query, search), 0).findAll();
    }

    public long getAllEpgChannelSize() {
        return realm.where(EPGChannel.class).count();
    }

    public void addToRecentChannels(final String name, final boolean on, OnRealmChanged listener) {
        change(name, listener, channel -> {
            // recent_time is set even when on is false, so it records the last change, not only
            // the last add.
            channel.is_recent = on;
            channel.recent_time = System.currentTimeMillis();
        });
    }

    public void addToFavChannels(final String name, final boolean on, OnRealmChanged listener) {
        change(name, listener, channel -> channel.is_favorite = on);
    }

    public void addToLockChannels(final String name, final boolean on, OnRealmChanged listener) {
        change(name, listener, channel -> channel.is_locked = on);
    }

    public List<String> getFavChannelNames() {
        // A name shared by several favorite channels appears once per channel.
        return names(realm.where(EPGChannel.class).equalTo("is_favorite", true).findAll());
    }

    public List<String> getLockChannelNames() {
        return names(realm.where(EPGChannel.class).equalTo("is_locked", true).findAll());
    }

    private interface ChannelChange {
        void apply(EPGChannel channel);
    }

    // The write runs after this call returns, as Realm's asynchronous transactions do.
    private void change(final String name, final OnRealmChanged listener, final ChannelChange change) {
        // The lambda runs on a Realm background thread with its own instance r, and the success
        // callback always reports true; no error callback is given, so a failed write calls
        // nothing on the listener.
        realm.executeTransactionAsync(r -> {
            // Matches by name, so every channel with that name, in any category, gets the change;
            // if nothing matches, Realm is left as it was, but the listener still hears true.
            for (EPGChannel channel : r.where(EPGChannel.class).equalTo("name", name).findAll()) {
                change.apply(channel);
            }
        }, () -> listener.onChanged(true));
    }

    private static RealmQuery<EPGChannel> search(RealmQuery<EPGChannel> query, String search) {
        // A null or empty search leaves the query as it is.
        if (!TextUtils.isEmpty(search)) {
            query.contains("name", search, Case.INSENSITIVE);
        }
        return query;
    }

    /**
     * Orders 1 and 2 sort by name; 0 or any other value sorts by liveSortRank, and channelID
     * breaks ties between equal ranks.
     */
    private static RealmQuery<EPGChannel> sort(RealmQuery<EPGChannel> query, int order) {
        if (order == 1) {
            return query.sort("name", Sort.ASCENDING);
        }
        if (order == 2) {
            return query.sort("name", Sort.DESCENDING);
        }
        // Example: ranks 5, 5, 2 with channelIDs 9, 3, 7 come out as rank 2, then rank 5 id 3,
        // then rank 5 id 9.
        return query.sort(new String[]{"liveSortRank", "channelID"}, new Sort[]{Sort.ASCENDING, Sort.ASCENDING});
    }

    private static List<String> names(List<EPGChannel> channels) {
        List<String> names = new ArrayList<>();
        for (EPGChannel channel : channels) {
            names.add(channel.getName());
        }
        return names;
    }
}
