package com.fenvozo.livestore.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A live channel of the stored playlist. The channel number is unique in a playlist, M3U or
 * Xtream alike, so it is the primary key.
 */
public class EPGChannel extends RealmObject {
    /**
     * num is the primary key, so copyToRealmOrUpdate with an existing num replaces that channel.
     */
    @PrimaryKey
    public String num;
    /**
     * Names need not be unique, and the flag changes made by name reach every channel that shares
     * one.
     */
    public String name;
    public String stream_id;
    public String stream_icon;
    /**
     * Xtream lists match on category_id. M3U lists match on category_name.
     */
    public String category_id;
    public String category_name;
    // Stream address of an M3U channel.
    public String url;
    // Position in the user's saved channel order.
    public int channelID;
    // Rank of the live list, swapped by moving a channel up or down.
    public long liveSortRank;
    public boolean is_favorite;
    public boolean is_locked;
    public boolean is_recent;
    // When the channel was last played, newest first in the recent list.
    public long recent_time;

    public String getNum() {
        return num;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStream_id() {
        return stream_id;
    }

    public String getStream_icon() {
        return stream_icon;
    }

    public String getCategory_id() {
        return category_id;
    }

    public String getCategory_name() {
        return category_name;
    }

    public String getUrl() {
        return url;
    }

    public int getChannelID() {
        return channelID;
    }

    public void setChannelID(int channelID) {
        this.channelID = channelID;
    }

    public long getLiveSortRank() {
        return liveSortRank;
    }

    public void setLiveSortRank(long liveSortRank) {
        this.liveSortRank = liveSortRank;
    }

    public boolean is_favorite() {
        return is_favorite;
    }

    public boolean is_locked() {
        return is_locked;
    }
}
