package com.fenvozo.livestore.helper;

import android.content.Context;
import android.text.format.DateFormat;

import com.fenvozo.livestore.models.WordModels;

public class GetSharedInfo {

    public static WordModels getWordModel(Context context) {
        return new WordModels();
    }

    // The clock pattern of the device: 24-hour or 12-hour.
    public static String getCurrentTimeFormat(Context context) {
        return DateFormat.is24HourFormat(context) ? "HH:mm" : "hh:mm a";
    }

    // Xtream live stream address; the server URL ends with a slash.
    public static String getLiveChannelUrl(String serverUrl, String username, String password, String streamId, String format) {
        // With server S/, user u, password p, stream 7 and format ts: S/live/u/p/7.ts.
        return serverUrl + "live/" + username + "/" + password + "/" + streamId + "." + format;
    }
}
