/*
 * Holds one static helper that replaces a dialog window's background with a filled, rounded,
 * outlined drawable.
 */
package com.fenvozo.livestore.adapter;

import android.app.AlertDialog;
import android.graphics.drawable.GradientDrawable;

public class CategoryBatchHelper {

    // Gives a shown dialog the app's dark rounded panel.
    public static void styleDialog(AlertDialog dialog) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xFF25272C);
        // The radius and stroke width are in pixels, not dp.
        background.setCornerRadius(14);
        background.setStroke(2, 0xFF454A55);
        dialog.getWindow().setBackgroundDrawable(background);
    }
}
