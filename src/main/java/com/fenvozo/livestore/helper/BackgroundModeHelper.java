package com.fenvozo.livestore.helper;

import android.content.Context;

public class BackgroundModeHelper {

    /**
     * True when the user chose a static background for the home and change screens, which hides
     * the panel's ad banner.
     */
    public static boolean isStaticForHomeOrChange(Context context) {
        // False when the setting was never saved.
        return new PreferenceHelper(context).settings.getBoolean("static_background", false);
    }
}
