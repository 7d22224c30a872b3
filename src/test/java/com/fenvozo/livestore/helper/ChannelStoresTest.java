/*
 * Tests how LiveChannelEditSync and LiveChannelOrderSync keep channel names and order in
 * preferences and apply them to the Realm channels again after a reload. Name records map a stream
 * id to "original|||display", and renaming a channel back to its original deletes the record. The
 * saved order is a list of keys, a stream id or, for the channel with a blank stream id, its name.
 * Applying it renumbers channelID, with listed channels first and the rest after them in their old
 * order. Each test starts from three channels: BBC (11), CNN (12) and ZDF with an empty stream id,
 * numbered 0 to 2.
 */
package com.fenvozo.livestore.helper;

import static com.fenvozo.livestore.TestSupport.channel;
import static com.fenvozo.livestore.TestSupport.channels;
import static com.fenvozo.livestore.TestSupport.context;
import static com.fenvozo.livestore.TestSupport.prefs;
import static com.fenvozo.livestore.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.fenvozo.livestore.activities.MoviePlayerActivity;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChannelStoresTest {

    @Before
    public void playlist() {
        channels("[{num:'1',name:'BBC',stream_id:'11',channelID:0},{num:'2',name:'CNN',stream_id:'12',channelID:1},"
                + "{num:'3',name:'ZDF',stream_id:'',channelID:2}]");
    }

    @Test
    public void renameDialogRestoreAndReapply() throws Exception {
        // An activity is needed to host the rename dialog.
        MoviePlayerActivity activity = Robolectric.setupActivity(MoviePlayerActivity.class);
        LiveChannelEditSync.showRenameDialog(activity, channel("1"));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The dialog's only view is an EditText prefilled with the channel's current name.
        EditText input = (EditText) shadowOf(dialog).getView();
        assertEquals("BBC", input.getText().toString());
        input.setText(" BBC One ");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The rename is awaited with waitFor rather than read right after the click. The saved
        // name is trimmed.
        waitFor(() -> "BBC One".equals(channel("1").getName()));
        assertEquals("BBC|||BBC One", LiveChannelEditSync.getSavedNames(prefs()).get("11"));

        // Restoring puts the provider name back and deletes the record.
        LiveChannelEditSync.restoreDefaultName(context(), channel("1"));
        assertEquals("BBC", channel("1").getName());
        assertTrue(LiveChannelEditSync.getSavedNames(prefs()).isEmpty());

        // A reload brings provider names back; the saved names are put on them again.
        LiveChannelEditSync.renameChannel(context(), channel("3"), "Zweites");
        // Loading ZDF again brings back its provider name until applySavedNames renames it once
        // more.
        channels("[{num:'3',name:'ZDF',stream_id:''}]");
        LiveChannelEditSync.applySavedNames(context());
        assertEquals("Zweites", channel("3").getName());
    }

    @Test
    public void savedNameRecords() {
        LiveChannelEditSync.renameChannel(context(), channel("2"), "News");
        // A second rename keeps "CNN" as the original and replaces only the display part.
        LiveChannelEditSync.renameChannel(context(), channel("2"), "World");
        // The first original is kept, and the record is found by its display name.
        assertEquals("CNN|||World", LiveChannelEditSync.getSavedNames(prefs()).get("12"));
        // Renaming a channel back to its original deletes the record and leaves the map empty.
        LiveChannelEditSync.renameChannel(context(), channel("2"), "CNN");
        assertTrue(LiveChannelEditSync.getSavedNames(prefs()).isEmpty());
        assertEquals("CNN", channel("2").getName());
        assertEquals("World", LiveChannelEditSync.displayName("CNN|||World"));
        assertEquals("plain", LiveChannelEditSync.displayName("plain"));

        // A blank name is rejected with a toast and the channel keeps its name.
        LiveChannelEditSync.renameChannel(context(), channel("2"), "  ");
        assertEquals("Channel name cannot be empty", ShadowToast.getTextOfLatestToast());
        assertEquals("CNN", channel("2").getName());
    }

    @Test
    public void orderSaveRestoreAndReapply() {
        PreferenceHelper helper = prefs();
        // Keys are a name for ZDF and a stream id for BBC. CNN is not listed, so it follows them
        // as channelID 2.
        LiveChannelOrderSync.saveOrder(helper, Arrays.asList("ZDF", "11"));
        LiveChannelOrderSync.applySavedOrder(context());
        assertEquals(0, channel("3").getChannelID());
        assertEquals(1, channel("1").getChannelID());
        assertEquals(2, channel("2").getChannelID());

        // Rebuilding the order from Realm lists every channel by its key in channelID order.
        LiveChannelOrderSync.updateSavedOrderFromRealm(context(), helper);
        assertEquals(Arrays.asList("ZDF", "11", "12"), LiveChannelOrderSync.getSavedOrder(helper));
        // An empty restored list leaves the three saved keys in place.
        LiveChannelOrderSync.saveRestoredOrder(helper, Collections.emptyList());
        assertEquals(3, LiveChannelOrderSync.getSavedOrder(helper).size());
    }

    @Test
    public void reapplySkipsUnknownKeysWithoutGaps() {
        // "gone" matches no channel and takes no slot, so CNN becomes 0, then BBC 1 and ZDF 2 keep
        // their earlier order.
        LiveChannelOrderSync.saveRestoredOrder(prefs(), Arrays.asList("gone", "12"));
        LiveChannelOrderSync.applySavedOrder(context());
        assertEquals(0, channel("2").getChannelID());
        assertEquals(1, channel("1").getChannelID());
        assertEquals(2, channel("3").getChannelID());
    }
}
