package com.fenvozo.livestore.helper;

import static com.fenvozo.livestore.TestSupport.context;
import static com.fenvozo.livestore.TestSupport.server;
import static com.fenvozo.livestore.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvozo.livestore.activities.MoviePlayerActivity;
import com.fenvozo.livestore.activities.mobile.SeriesMobilePlayer;
import com.fenvozo.livestore.models.AppInfoModel;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateAndDownloadTest {

    /**
     * Holds the three public fields that styleUpdateDialog works on; the test fills them with
     * views of its own, as a dialog's layout would.
     */
    public static class UpdateDialog {
        public TextView txt_description;
        public Button btn_ok;
        public Button btn_cancel;
    }

    @Test
    public void updateInfoFromPanel() throws Exception {
        StandInServer server = server();
        // The panel's answer in the shape ibo.json is served: the helper takes the version, link
        // and note from the nested app_info object.
        server.appInfo = new JSONObject().put("app_info", new JSONObject().put("app_version", "4.6")
                .put("version_text", "V4.6").put("apk_link", server.url() + "app.apk").put("update_note", "Faster"));
        UpdateInfoHelper.refresh(context());
        // refresh gets its result asynchronously, so the test polls until the panel version
        // replaces the local 4.5.
        waitFor(() -> UpdateInfoHelper.getDisplayVersion(context(), null).equals("4.6"));
        assertEquals(server.url() + "app.apk", UpdateInfoHelper.getApkLink(context(), null));
        assertEquals(4.6, UpdateInfoHelper.getComparableVersion(context(), null), 0.0001);
        // The argument is trimmed and placed between the version lines and the panel's update
        // note, with a blank line between the parts; the current version shown is the local 4.5.
        assertEquals("Current version: v4.5\nNew version: v4.6\n\nFixes\n\nFaster",
                UpdateInfoHelper.buildUpdateDescription(context(), " Fixes "));

        Activity activity = Robolectric.setupActivity(MoviePlayerActivity.class);
        TextView label = new TextView(activity);
        // A null model makes the label use the refreshed panel version, with a v prefix added.
        UpdateInfoHelper.bindVersion(activity, label, null);
        assertEquals("v4.6", label.getText().toString());

        UpdateDialog dialog = new UpdateDialog();
        // The description view gets a parent layout before styling, as it has inside a real
        // dialog.
        new LinearLayout(activity).addView(dialog.txt_description = new TextView(activity));
        dialog.btn_ok = new Button(activity);
        dialog.btn_cancel = new Button(activity);
        UpdateInfoHelper.styleUpdateDialog(dialog);
        assertEquals(Gravity.CENTER, dialog.txt_description.getGravity());
        // Only the OK button gets focus, so its text turns black while cancel keeps the unfocused
        // white.
        dialog.btn_ok.getOnFocusChangeListener().onFocusChange(dialog.btn_ok, true);
        assertEquals(Color.BLACK, dialog.btn_ok.getCurrentTextColor());
        assertEquals(Color.WHITE, dialog.btn_cancel.getCurrentTextColor());
    }

    @Test
    public void versionFallsBackToAppInfoThenLocal() {
        AppInfoModel info = new AppInfoModel();
        // A leading v in the model's version is dropped for display, giving 4.7.
        info.app_version = "v4.7";
        info.apk_link = "app.apk";
        assertEquals("4.7", UpdateInfoHelper.getDisplayVersion(context(), info));
        assertEquals("app.apk", UpdateInfoHelper.getApkLink(context(), info));
        info.app_version = "4.6.1";
        // Only the first two parts count for comparison: 4.6.1 compares as 4.6.
        assertEquals(4.6, UpdateInfoHelper.getComparableVersion(context(), info), 0.0001);
        // With no model, the version falls back to 4.5, the one the first test's description calls
        // current.
        assertEquals("4.5", UpdateInfoHelper.getDisplayVersion(context(), null));
    }

    @Test
    public void installOpensInstallerWithProviderUri() throws Exception {
        File apk = new File(context().getCacheDir(), "update.apk");
        // Writing three bytes creates the cache file that the helper must find before it starts
        // the installer.
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(new byte[]{1, 2, 3});
        }
        UpdateInstallHelper.startInstall(context(), apk);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, intent.getAction());
        // The file is exposed through the app's provider authority under a cache segment, and the
        // installer is granted read access to that URI.
        assertEquals("content://com.fenvozo.livestore.provider/cache/update.apk", intent.getData().toString());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // A file that does not exist gives a toast and starts no activity.
        UpdateInstallHelper.startInstall(context(), new File(context().getCacheDir(), "missing.apk"));
        assertEquals("Update file is not ready", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void downloadOfOpenPlayer() {
        MoviePlayerActivity movie = Robolectric.setupActivity(MoviePlayerActivity.class);
        // The spaces around the link are trimmed before the request is made.
        movie.cont_url = " http://example.invalid/movie/u/p/5.mkv ";
        movie.movie_name = "Up: Again";
        DownloadHelper.startFromActivity(movie);
        assertEquals("Download started", ShadowToast.getTextOfLatestToast());
        DownloadManager manager = (DownloadManager) movie.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(manager).getRequest(0);
        assertEquals("http://example.invalid/movie/u/p/5.mkv", shadowOf(request).getUri().toString());
        // The title is the movie name with its colon made an underscore, plus the extension taken
        // from the link, here .mkv.
        assertEquals("Up_ Again.mkv", shadowOf(request).getTitle().toString());

        SeriesMobilePlayer series = Robolectric.setupActivity(SeriesMobilePlayer.class);
        // A series player with no link set gets a toast instead of a request; an activity that is
        // not a player is refused with a different message.
        DownloadHelper.startFromActivity(series);
        assertEquals("Download link is not available", ShadowToast.getTextOfLatestToast());
        DownloadHelper.startFromActivity(Robolectric.setupActivity(Activity.class));
        assertEquals("Download is not available here", ShadowToast.getTextOfLatestToast());
    }
}
