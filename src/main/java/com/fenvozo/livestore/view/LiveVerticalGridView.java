/*
 * Adds optional wrap-around to a leanback vertical grid. With loop on, a D-pad press past either
 * end moves the selection to the other end and consumes the key; every other key goes to the
 * normal handling.
 */
package com.fenvozo.livestore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.leanback.widget.VerticalGridView;

// A leanback list whose focus can wrap from the last row to the first and back.
public class LiveVerticalGridView extends VerticalGridView {
    /**
     * Off by default, so the grid behaves as a plain VerticalGridView until setLoop(true) is
     * called.
     */
    private boolean loop;

    public LiveVerticalGridView(Context context) {
        super(context);
    }

    public LiveVerticalGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveVerticalGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down is checked, so the matching key-up passes through to the grid.
        if (loop && event.getAction() == KeyEvent.ACTION_DOWN && getAdapter() != null) {
            // With 5 items, last is 4: Down on row 4 goes to row 0, and Up on row 0 goes to row 4.
            int last = getAdapter().getItemCount() - 1;
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN && getSelectedPosition() == last) {
                setSelectedPosition(0);
                return true;
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP && getSelectedPosition() == 0) {
                setSelectedPosition(last);
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
