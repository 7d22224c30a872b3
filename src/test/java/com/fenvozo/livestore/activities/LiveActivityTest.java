/*
 * Robolectric tests that drive LiveActivity on a 960x540 landscape screen against a sample
 * playlist, which input() loads from a fresh local server before each test. They cover restoring
 * saved positions, PIN gates, menus, D-pad zapping, digit jumps, quality badges and EPG,
 * favourites, locks, channel options, search, track choosers, retries, and the screens opened from
 * here. The helpers share the server, controller and activity fields. open() builds the screen,
 * and every action is followed by draining the main looper so that posted work has run before an
 * assertion. Expected URLs come from stream(), and the current one from playing().
 */
package com.fenvozo.livestore.activities;

import static com.fenvozo.livestore.TestSupport.channel;
import static com.fenvozo.livestore.TestSupport.channels;
import static com.fenvozo.livestore.TestSupport.context;
import static com.fenvozo.livestore.TestSupport.playlist;
import static com.fenvozo.livestore.TestSupport.prefs;
import static com.fenvozo.livestore.TestSupport.server;
import static com.fenvozo.livestore.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvozo.livestore.R;
import com.fenvozo.livestore.apps.LTVApp;
import com.fenvozo.livestore.dlgfragment.LiveSearchDlgFragment;
import com.fenvozo.livestore.models.CategoryModel;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.video.ColorInfo;

import io.realm.Realm;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Drives the live screen on the sample playlist; it opens on News (category 6), CNN (channel 1). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class LiveActivityTest {
    /**
     * Recreated for every test in input(); stream() derives each expected URL from its url().
     */
    private StandInServer server;
    /**
     * Null until open() runs, so close() does nothing for a test that never built the screen; each
     * later open() replaces it.
     */
    private ActivityController<LiveActivity> controller;
    private LiveActivity activity;

    /**
     * The server has to exist before playlist(server) can load the sample playlist from it.
     */
    @Before
    public void input() throws Exception {
        server = server();
        playlist(server);
    }

    /**
     * Runs the rest of the lifecycle after each test. Tests also call it mid-way to tear down one
     * screen before open() builds another.
     */
    @After
    public void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Only writes the two saved positions, so calls made before open() decide where the screen
     * starts; waysOutAndResultsComingBack instead calls it while the screen is open, before a
     * search result arrives.
     */
    private static void saved(int category, int channel) {
        prefs().setSharedPreferenceCategoryPos(category);
        prefs().setSharedPreferenceChannelPos(channel);
    }

    /**
     * setup() takes the activity through create, start, resume and visible. The "is_full" extra
     * chooses whether it starts in full screen, and the final idle lets work posted during startup
     * finish.
     */
    private void open(boolean full) {
        controller = Robolectric.buildActivity(LiveActivity.class,
                new Intent(context(), LiveActivity.class).putExtra("is_full", full)).setup();
        activity = controller.get();
        idle();
    }

    /**
     * Runs only tasks already due on the paused main looper; delayed ones such as the info-bar and
     * digit countdowns wait until idleFor advances the clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Dereferences the player directly, so it fails when nothing plays; tests in that state assert
     * a null player instead.
     */
    private String playing() {
        return activity.player.getCurrentMediaItem().localConfiguration.uri.toString();
    }

    /**
     * For example, id "102" gives server.url() + "live/demo/demo/102.ts", the URL expected for
     * CNN.
     */
    private String stream(String id) {
        return server.url() + "live/demo/demo/" + id + ".ts";
    }

    /**
     * Sends only ACTION_DOWN events and idles after each one, so a key's effects settle before the
     * next; key(KEYCODE_0, KEYCODE_3) types two digits in order.
     */
    private void key(int... codes) {
        for (int code : codes) {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            idle();
        }
    }

    /** Moves focus to a row, as the D-pad does before OK clicks it. */
    private static View row(RecyclerView list, int position) {
        // Scrolling first lays the row out; findViewHolderForAdapterPosition returns null for a
        // position without a bound holder.
        list.scrollToPosition(position);
        idle();
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // Focus decides which row the fav button, the yellow key and DPAD_CENTER act on, which can
        // differ from the playing row.
        row.requestFocus();
        idle();
        return row;
    }

    /**
     * Lists the names in activity.epgChannels in order, the channel list the screen currently
     * holds.
     */
    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < activity.epgChannels.size(); i++) {
            names.add(activity.epgChannels.get(i).getName());
        }
        return names;
    }

    /**
     * Idling first lets a just-committed dialog fragment create its view, since requireView throws
     * if none exists. The PIN goes into et_pin and btn_ok submits it.
     */
    private void pin(String tag, String pin) {
        idle();
        View dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).requireView();
        ((EditText) dialog.findViewById(R.id.et_pin)).setText(pin);
        dialog.findViewById(R.id.btn_ok).performClick();
        idle();
    }

    /**
     * True only when the tagged fragment exists, has created its dialog and that dialog is on
     * screen.
     */
    private boolean showing(String tag) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing();
    }

    /**
     * Returns the newest toast of the test, even one shown before the last action, so a step that
     * shows no toast can still pass this check.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Long-presses the channel row, then clicks item number option in the newest alert dialog;
     * channelOptions traces what each index does.
     */
    private void longPressOption(int channelRow, int option) {
        row(activity.recycler_channel, channelRow).performLongClick();
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(options).clickOnItem(option);
        idle();
    }

    /**
     * No saved positions are written, so the screen opens on the default News category with CNN
     * (stream 102) in full screen and the channel list hidden.
     */
    @Test
    public void openRestoresSavedCategoryAndChannel() {
        open(true);
        assertEquals(stream("102"), playing());
        assertEquals(View.GONE, activity.recycler_channel.getVisibility());
        assertEquals(9, activity.categoryAdapter.getItemCount());
        assertEquals(Arrays.asList("BBC News", "CNN"), names());
        assertEquals("CNN", activity.txt_name.getText().toString());

        // The info bar shown on opening hides after its countdown, which then stops.
        assertEquals(View.VISIBLE, activity.ly_control.getVisibility());
        // Advances the virtual clock by 6 s so the info bar's countdown can run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(View.GONE, activity.ly_control.getVisibility());
        // Checks that hiding also removed the ticker instead of leaving it rescheduled.
        assertFalse(activity.handler.hasCallbacks(activity.hideInfoTicker));
    }

    /**
     * Three openings in turn: the saved adult category, the saved locked channel (category 7, row
     * 1), then an empty database.
     */
    @Test
    public void openGatesAdultCategoryAndLockedChannel() {
        // The adult category is not reopened; the empty recent row falls back to all channels.
        saved(8, 0);
        open(false);
        assertEquals(stream("101"), playing());
        // Tears down the first screen before the next saved positions are written and the screen
        // is reopened.
        close();

        saved(7, 1);
        open(false);
        // A locked channel does not start playing; the channel-lock dialog must accept "0000"
        // first, and then stream 104 plays.
        assertNull(activity.player);
        assertTrue(showing("fragment_channel_lock"));
        pin("fragment_channel_lock", "0000");
        assertEquals(stream("104"), playing());
        close();

        // With no channels at all, the fallback to all channels has nothing to play.
        Realm.init(context());
        saved(6, 0);
        open(false);
        // With nothing to fall back to, the player stays null.
        assertNull(activity.player);
    }

    /**
     * Switching to locked category rows 4 and 8 needs a PIN, while rows 7 and 5 switch at once.
     */
    @Test
    public void browseCategoriesWithPinForLockedRows() {
        open(false);
        row(activity.recycler_category, 7).performClick();
        assertEquals(Arrays.asList("Sky Sport", "Eurosport", "Cartoon Net"), names());
        row(activity.recycler_category, 5).performClick();
        assertEquals(Arrays.asList("Cartoon Net"), names());

        row(activity.recycler_category, 4).performClick();
        pin("fragment_lock", "1234");
        assertEquals("PIN is incorrect", toast());
        // A wrong PIN keeps the earlier category (5) selected and leaves the dialog open, so the
        // same tag finds it again below.
        assertEquals(5, activity.category_pos);
        pin("fragment_lock", "");
        assertEquals("Please enter the PIN", toast());
        // Only the correct PIN switches category_pos to 4 and loads its single channel.
        pin("fragment_lock", "0000");
        assertEquals(4, activity.category_pos);
        assertEquals(Arrays.asList("Eurosport"), names());

        row(activity.recycler_category, 8).performClick();
        assertTrue(showing("fragment_lock"));
    }

    /**
     * A click on a row that is not playing starts it. A second click on the playing row enters
     * full screen and hides the channel list.
     */
    @Test
    public void selectFullScreenAndSideMenuKeys() {
        open(false);
        row(activity.recycler_channel, 0).performClick();
        assertEquals(stream("101"), playing());
        assertFalse(activity.is_full);
        row(activity.recycler_channel, 0).performClick();
        assertTrue(activity.is_full);
        assertEquals(View.GONE, activity.recycler_channel.getVisibility());

        // In full screen the first LEFT shows the channel list alone, the second adds the
        // categories, and RIGHT closes the categories again.
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(View.VISIBLE, activity.recycler_channel.getVisibility());
        assertEquals(View.GONE, activity.recycler_category.getVisibility());
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(View.VISIBLE, activity.recycler_category.getVisibility());
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(View.GONE, activity.recycler_category.getVisibility());
        assertEquals(View.VISIBLE, activity.recycler_channel.getVisibility());

        // Here row() only moves focus without clicking, so DPAD_CENTER plays the focused CNN row
        // and keeps full screen.
        row(activity.recycler_channel, 1);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(stream("102"), playing());
        assertTrue(activity.is_full);
        assertEquals(View.GONE, activity.recycler_channel.getVisibility());

        // Outside the menu, right toggles the info bar and centre leaves full screen.
        assertEquals(View.VISIBLE, activity.ly_control.getVisibility());
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(View.GONE, activity.ly_control.getVisibility());
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(activity.is_full);
        assertEquals(View.VISIBLE, activity.recycler_channel.getVisibility());
    }

    /**
     * Starting on CNN (102), DOWN moves to BBC News (101) and UP comes back. CHANNEL_UP moves the
     * other way from 102 to 101, and CHANNEL_DOWN returns.
     */
    @Test
    public void zapUpDownAndChannelKeys() {
        open(true);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(stream("101"), playing());
        key(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(stream("102"), playing());
        key(KeyEvent.KEYCODE_CHANNEL_UP);
        assertEquals(stream("101"), playing());
        key(KeyEvent.KEYCODE_CHANNEL_DOWN);
        assertEquals(stream("102"), playing());
    }

    /**
     * Starts on category 2. Typing 0 then 3 shows "3", so the leading zero is dropped, and after 3
     * s the screen jumps to channel 3 (stream 103).
     */
    @Test
    public void digitJumpWithBoundsAndAdultGate() {
        saved(2, 0);
        open(true);
        key(KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_3);
        assertEquals("3", activity.txt_num.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(stream("103"), playing());
        assertEquals(View.GONE, activity.txt_num.getVisibility());
        // After the jump the number hides and the move ticker is not left pending.
        assertFalse(activity.handler.hasCallbacks(activity.moveTicker));

        // Numbers run from 1 to the channel count, the last one included.
        key(KeyEvent.KEYCODE_7);
        // Typing 7 in this category clears the number and does not move, while 6 is accepted.
        // Channel 6 is locked, so 103 keeps playing until the PIN is entered.
        assertEquals("", activity.txt_num.getText().toString());
        key(KeyEvent.KEYCODE_6);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(stream("103"), playing());
        assertTrue(showing("fragment_channel_lock"));
        pin("fragment_channel_lock", "0000");
        assertEquals(stream("106"), playing());
    }

    /**
     * Setting liveVideoFormat and calling updateLivePlaybackCounters fills the labels. A 3840x2160
     * HEVC format with BT.2020 colour and ST 2084 transfer gives "4K", "HDR" in txt_next_program
     * and a "HEVC • " prefix in txt_next_time.
     */
    @Test
    public void epgFromServerAndQualityBadges() throws Exception {
        open(false);
        activity.liveVideoFormat = new Format.Builder().setSampleMimeType("video/hevc").setWidth(3840).setHeight(2160)
                .setColorInfo(new ColorInfo(C.COLOR_SPACE_BT2020, C.COLOR_RANGE_LIMITED, C.COLOR_TRANSFER_ST2084, null)).build();
        activity.updateLivePlaybackCounters();
        assertEquals("3840x2160", activity.txt_resolution.getText().toString());
        assertEquals("4K", activity.txt_quality_badge.getText().toString());
        assertEquals("HDR", activity.txt_next_program.getText().toString());
        assertTrue(activity.txt_next_time.getText().toString().startsWith("HEVC • "));
        // A 1280x720 format with no MIME type or colour info gives "HD" and hides the HDR label.
        activity.liveVideoFormat = new Format.Builder().setWidth(1280).setHeight(720).build();
        activity.updateLivePlaybackCounters();
        assertEquals("HD", activity.txt_quality_badge.getText().toString());
        assertEquals(View.GONE, activity.txt_next_program.getVisibility());

        // The EPG text is awaited with waitFor instead of being read at once. The server's data
        // gives the current programme, 50 % progress and two rows.
        waitFor(() -> "Breaking Today".equals(activity.txt_current_program.getText().toString()));
        assertEquals(50, activity.seekBar.getProgress());
        assertEquals(2, activity.recycler_epg.getAdapter().getItemCount());
    }

    /**
     * btn_fav and the yellow key act on the focused BBC News row (channel "1") while CNN plays;
     * image_fav acts on CNN (channel "2").
     */
    @Test
    public void favouritesFromButtonIconAndYellowKey() {
        open(false);
        row(activity.recycler_channel, 0);
        activity.btn_fav.performClick();
        assertEquals("Channel added to favorites", toast());
        idle();
        assertTrue(channel("1").is_favorite());
        // The favourites preference stores channel names, not ids.
        assertEquals(Arrays.asList("BBC News"), prefs().getSharedPreferenceLiveFavChannels());
        assertEquals(View.VISIBLE, favMark(0));

        key(KeyEvent.KEYCODE_PROG_YELLOW);
        assertEquals("Channel removed from favorites", toast());
        assertFalse(channel("1").is_favorite());
        assertEquals(View.GONE, favMark(0));

        activity.image_fav.performClick();
        assertEquals("Channel added to favorites", toast());
        idle();
        assertTrue(channel("2").is_favorite());
        assertEquals("Remove from favorite", activity.btn_fav.getText().toString());
        // Category row 3 then lists only CNN, the one favourite left, so removing it with F5
        // leaves that list empty.
        row(activity.recycler_category, 3).performClick();
        assertEquals(Arrays.asList("CNN"), names());
        key(KeyEvent.KEYCODE_F5);
        assertEquals("Channel removed from favorites", toast());
        assertEquals(0, activity.channelAdapter.getItemCount());
    }

    /** The focused row is not the playing one (CNN, row 1); its mark must follow the change. */
    private int favMark(int row) {
        // Idling lets the adapter rebind the row before its mark is read.
        idle();
        return activity.recycler_channel.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.image_fav).getVisibility();
    }

    /**
     * image_lock acts on the playing CNN. Locking needs no PIN, but unlocking does, and a wrong
     * PIN leaves the channel locked.
     */
    @Test
    public void lockUnlockWithPinAndLockedPlayAsksPin() {
        open(false);
        activity.image_lock.performClick();
        assertEquals("Channel locked", toast());
        idle();
        assertTrue(channel("2").is_locked());
        // Eurosport is already locked in the sample playlist, so CNN is added to that list of
        // names.
        assertEquals(Arrays.asList("CNN", "Eurosport"), prefs().getSharedPreferenceLiveLockChannels());

        activity.image_lock.performClick();
        pin("fragment_channel_lock", "9999");
        assertEquals("PIN is incorrect", toast());
        pin("fragment_channel_lock", "0000");
        assertEquals("Channel unlocked", toast());
        idle();
        assertFalse(channel("2").is_locked());

        // Clicking locked row 1 of category 7 keeps stream 102 until the PIN succeeds, then plays
        // 104.
        row(activity.recycler_category, 7).performClick();
        row(activity.recycler_channel, 1).performClick();
        assertEquals(stream("102"), playing());
        pin("fragment_channel_lock", "0000");
        assertEquals(stream("104"), playing());
    }

    /**
     * Options traced by index: 3 on row 1 moves CNN above BBC News, 4 on row 0 moves it back, 2
     * favourites, 5 toggles the lock and asks for a PIN when unlocking, 1 leaves selectedChannel
     * null, and 0 opens the rename dialog.
     */
    @Test
    public void channelOptions() {
        open(false);
        longPressOption(1, 3);
        assertEquals(Arrays.asList("CNN", "BBC News"), names());
        longPressOption(0, 4);
        assertEquals(Arrays.asList("BBC News", "CNN"), names());
        longPressOption(0, 2);
        assertTrue(channel("1").is_favorite());
        longPressOption(0, 5);
        assertTrue(channel("1").is_locked());
        longPressOption(0, 5);
        pin("fragment_channel_lock", "0000");
        assertFalse(channel("1").is_locked());
        longPressOption(1, 1);
        assertNull(activity.selectedChannel);

        longPressOption(1, 0);
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(rename).getView()).setText("CNN International");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("CNN International", channel("2").getName());
    }

    /**
     * The inline filter matches "bbc" against "BBC News" whatever the case. The blue key opens the
     * search dialog tagged "fragment_search".
     */
    @Test
    public void inlineFilterAndSearchDialog() {
        open(false);
        activity.et_search.setText("bbc");
        assertEquals(Arrays.asList("BBC News"), names());

        key(KeyEvent.KEYCODE_PROG_BLUE);
        LiveSearchDlgFragment search = (LiveSearchDlgFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_search");
        ((EditText) search.requireView().findViewById(R.id.et_search)).setText("cn");
        RecyclerView results = search.requireView().findViewById(R.id.recycler_search);
        // Choosing a search result plays it, clears the inline filter, points channel_pos at CNN's
        // row 1 and shows the info bar.
        row(results, 0).performClick();
        assertEquals(stream("102"), playing());
        assertEquals("", activity.et_search.getText().toString());
        assertEquals(1, activity.channel_pos);
        assertEquals(View.VISIBLE, activity.ly_control.getVisibility());
    }

    @Test
    public void trackChoosersAndReloadAtEnd() throws Exception {
        // A standard 44-byte WAV header: PCM format 1, mono, 8000 Hz, byte rate 16000, block align
        // 2, 16 bits. It is followed by 8000 zero bytes, so the file is 8000 / 16000 = 0.5 s of
        // silence.
        File wav = new File(context().getCacheDir(), "tone.wav");
        ByteBuffer data = ByteBuffer.allocate(44 + 8000).order(ByteOrder.LITTLE_ENDIAN);
        data.put("RIFF".getBytes("US-ASCII")).putInt(36 + 8000).put("WAVEfmt ".getBytes("US-ASCII")).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes("US-ASCII")).putInt(8000);
        Files.write(wav.toPath(), data.array());
        // With is_m3u set, the single channel plays from its url field, which here is the local
        // WAV file.
        prefs().settings.edit().putBoolean("is_m3u", true).apply();
        channels("[{num:'2',name:'CNN',stream_id:'102',category_name:'News',liveSortRank:20,url:'" + Uri.fromFile(wav) + "'}]");
        open(false);
        // The choosers need mapped track info, which exists only once the player has prepared the
        // file.
        waitFor(() -> activity.trackSelector.getCurrentMappedTrackInfo() != null);
        activity.image_audio.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        activity.image_subtitle.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Reaching the end of the short file makes the screen build a new player for the same URI,
        // and no error is counted.
        ExoPlayer first = activity.player;
        waitFor(() -> activity.player != first);
        assertEquals(Uri.fromFile(wav).toString(), playing());
        assertEquals(0, activity.error_count);
    }

    /**
     * Retries run until error_count reaches 4; then the player is released and the placeholder
     * image shows.
     */
    @Test
    public void offlineStreamRetriesThenPlaceholder() throws Exception {
        open(false);
        assertEquals(View.GONE, activity.image_def.getVisibility());
        waitFor(() -> activity.image_def.getVisibility() == View.VISIBLE);
        assertEquals(4, activity.error_count);
        assertNull(activity.player);

        // Another channel gets retries of its own.
        row(activity.recycler_channel, 0).performClick();
        assertEquals(stream("101"), playing());
        assertEquals(0, activity.error_count);
        waitFor(() -> activity.image_def.getVisibility() == View.VISIBLE);
        assertEquals(4, activity.error_count);
    }

    /**
     * Each call takes the next started intent from the shadow's queue, so calls must follow the
     * order the activities were started.
     */
    private String started() {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Covers catch-up with the clicked channel's name stored in LTVApp.channelName, live search
     * with "is_live" set, category row 0 opening AddGroupActivity, movies, series, and three BACK
     * presses going home and finishing the screen.
     */
    @Test
    public void waysOutAndResultsComingBack() {
        open(false);
        row(activity.recycler_channel, 0).performClick();
        activity.btn_catch_up.performClick();
        assertEquals(CatchUpActivity.class.getName(), started());
        assertEquals("BBC News", LTVApp.channelName);
        activity.btn_search.performClick();
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertTrue(search.getBooleanExtra("is_live", false));
        row(activity.recycler_category, 0).performClick();
        assertEquals(AddGroupActivity.class.getName(), started());
        activity.txt_movie.performClick();
        assertEquals(MovieActivity.class.getName(), started());
        activity.txt_series.performClick();
        assertEquals(SeriesActivity.class.getName(), started());
        key(KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_BACK);
        assertEquals(HomeActivity.class.getName(), started());
        assertTrue(activity.isFinishing());
        close();

        open(false);
        saved(7, 0);
        activity.btn_search.performClick();
        // A "from_search" result reads the positions saved just before it and plays category 7's
        // first channel (stream 103) in full screen.
        result(Activity.RESULT_OK, new Intent().putExtra("is_changed", "from_search"));
        assertTrue(activity.is_full);
        assertEquals(stream("103"), playing());

        List<CategoryModel> categories = prefs().getSharedLiveCategoryModels();
        categories.add(6, new CategoryModel("films", "Films"));
        prefs().setSharedPreferenceLiveCategory(categories);
        activity.btn_search.performClick();
        // An "add_group" result reloads the categories from preferences, which now hold one more
        // entry, giving 10.
        result(Activity.RESULT_OK, new Intent().putExtra("is_changed", "add_group"));
        assertEquals(10, activity.categoryAdapter.getItemCount());

        // Search left with BACK: the player was released on the way out and plays the same stream
        // again when the screen resumes.
        activity.btn_search.performClick();
        // Pausing and stopping before the result arrives mirrors leaving the screen, which
        // releases the player.
        controller.pause().stop();
        result(Activity.RESULT_CANCELED, null);
        assertNull(activity.player);
        controller.restart().resume();
        idle();
        assertEquals(stream("103"), playing());
    }

    /**
     * Takes the intent of the next activity started for a result and hands the code and data back
     * to the screen, then idles so it handles them. It must follow a click that started one.
     */
    private void result(int code, Intent data) {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, code, data);
        idle();
    }
}
