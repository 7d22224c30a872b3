/*
 * Each text sits in a public, non-final field with an English default and a matching getter, so a
 * caller can read a text either way and can replace any value at run time.
 */
package com.fenvozo.livestore.models;

// The UI words of the live screen, in English.
public class WordModels {
    public String home = "Home";
    public String live_tv = "Live TV";
    public String movies = "Movies";
    public String series = "Series";
    public String audio_track = "Audio track";
    public String catch_up = "Catch up";
    public String search = "Search";
    /**
     * Adding and removing have separate labels, so each direction can be worded on its own.
     */
    public String add_to_favorite = "Add to favorite";
    public String remove_favorites = "Remove from favorite";
    public String epg = "EPG";
    public String favorite = "Favorite";
    public String subtitle = "Subtitle";
    public String lock = "Lock";
    public String previous_channel = "Previous channel";
    public String next_channel = "Next channel";
    /**
     * The empty-state texts that follow each name what is missing: channels, audio tracks,
     * subtitles or EPG.
     */
    public String no_information = "No information";
    public String no_channels = "No channels";
    public String no_audio = "No audio tracks";
    public String no_subtitle = "No subtitles";
    public String no_epg_avaliable = "No EPG available";
    /**
     * Two PIN texts: one reports a wrong PIN, the next asks for it.
     */
    public String pin_incorrect = "PIN is incorrect";
    public String put_pin_code = "Please enter the PIN";
    /**
     * The confirmation texts come in on/off pairs, favorites first and then locks.
     */
    public String channel_added_to_fav = "Channel added to favorites";
    public String channel_removed_from_fav = "Channel removed from favorites";
    public String channel_locked = "Channel locked";
    public String channel_unlocked = "Channel unlocked";
    /**
     * Unlike channel_locked, this text says the lock is a default, not a change just made.
     */
    public String channel_locked_default = "This channel is locked by default";
    public String str_no_lock_channels = "No locked channels";

    /**
     * Getters return the field as it stands, so a value written into a field shows through its
     * getter too.
     */
    public String getHome() {
        return home;
    }

    public String getLive_tv() {
        return live_tv;
    }

    public String getMovies() {
        return movies;
    }

    public String getSeries() {
        return series;
    }

    public String getAudio_track() {
        return audio_track;
    }

    public String getCatch_up() {
        return catch_up;
    }

    public String getSearch() {
        return search;
    }

    public String getAdd_to_favorite() {
        return add_to_favorite;
    }

    public String getRemove_favorites() {
        return remove_favorites;
    }

    public String getEpg() {
        return epg;
    }

    public String getFavorite() {
        return favorite;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getLock() {
        return lock;
    }

    public String getPrevious_channel() {
        return previous_channel;
    }

    public String getNext_channel() {
        return next_channel;
    }

    public String getNo_information() {
        return no_information;
    }

    public String getNo_channels() {
        return no_channels;
    }

    public String getNo_audio() {
        return no_audio;
    }

    public String getNo_subtitle() {
        return no_subtitle;
    }

    public String getNo_epg_avaliable() {
        return no_epg_avaliable;
    }

    public String getPin_incorrect() {
        return pin_incorrect;
    }

    public String getPut_pin_code() {
        return put_pin_code;
    }

    public String getChannel_added_to_fav() {
        return channel_added_to_fav;
    }

    public String getChannel_removed_from_fav() {
        return channel_removed_from_fav;
    }

    public String getChannel_locked() {
        return channel_locked;
    }

    public String getChannel_unlocked() {
        return channel_unlocked;
    }

    public String getChannel_locked_default() {
        return channel_locked_default;
    }

    public String getStr_no_lock_channels() {
        return str_no_lock_channels;
    }
}
