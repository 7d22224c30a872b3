package com.fenvozo.livestore.utils;

import android.app.Activity;
import android.util.Base64;
import android.view.View;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {

    // Hides the status and navigation bars until the user swipes them back.
    public static void FullScreenCall(Activity activity) {
        // In sticky mode a swipe shows the bars only briefly before they hide again.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    // EPG titles and descriptions come base64-encoded from the server.
    public static String decode64String(String value) {
        // A null value gives an empty string. Text that is not base64 throws
        // IllegalArgumentException.
        if (value == null) {
            return "";
        }
        return new String(Base64.decode(value, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    public static Date getDateFromString(String pattern, String value) {
        try {
            // Locale.US keeps digits and month names fixed on any device locale. The device time
            // zone applies, and a value that does not fit the pattern gives null.
            return new SimpleDateFormat(pattern, Locale.US).parse(value);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String getDateFromMillisecond(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }

    // The profile id of a playlist that has no MAC-based key: the hex hash of its panel URL.
    public static String getUserId(String panelUrl) {
        // The same URL always gives the same id, but different URLs can share one. A negative hash
        // gives eight hex digits.
        return Integer.toHexString(panelUrl.hashCode());
    }
}
