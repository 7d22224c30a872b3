/*
 * Checks views that show panel content: a version label filled from the panel's app info, the
 * tutorials screen, and several web views that each load a fixed page under TvApi.mApiUrl when
 * constructed. The last test checks that two message views scroll to the bottom of their page once
 * it has finished loading.
 */
package com.fenvozo.livestore.view;

import static com.fenvozo.livestore.TestSupport.context;
import static com.fenvozo.livestore.TestSupport.prefs;
import static com.fenvozo.livestore.TestSupport.server;
import static com.fenvozo.livestore.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.Renromex.Config.TvApi;
import com.Renromex.web.MaxBackView;
import com.Renromex.web.MaxLogView;
import com.Renromex.web.MaxViewAds;
import com.Renromex.web.MaxWebView;
import com.fenvozo.livestore.AppTutorialActivity;
import com.fenvozo.livestore.helper.AppTutorialHelper;
import com.obvidor.AtvWebView;
import com.obvidor.Task.AtvQrView;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PanelViewsTest {

    @Before
    public void panel() throws Exception {
        server();
    }

    private static String loaded(WebView view) {
        // The last URL the view loaded, or null when it loaded none.
        return shadowOf(view).getLastLoadedUrl();
    }

    @Test
    public void versionLabelFromPanel() throws Exception {
        // Both playlist_version_text and app_version are set; since the label ends as v2.1, the
        // playlist text wins over app_version.
        server().appInfo = new JSONObject().put("app_info", new JSONObject().put("playlist_version_text", "2.1").put("app_version", "9"));
        PanelVersionTextView label = new PanelVersionTextView(context());
        // The label fills in only after an asynchronous fetch, hence the wait.
        waitFor(() -> "v2.1".equals(label.getText().toString()));
    }

    @Test
    public void tutorialsScreenOpensPanelPage() {
        AppTutorialHelper.open(context());
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AppTutorialActivity.class.getName(), intent.getComponent().getClassName());
        // Building from the captured intent runs the activity as open would start it; the first
        // child of its content view is the page.
        AppTutorialActivity activity = Robolectric.buildActivity(AppTutorialActivity.class, intent).setup().get();
        WebView page = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(TvApi.mApiUrl + "app_tutorials.php", loaded(page));
        assertEquals(TvApi.mApiUrl + "app_tutorials.php", AppTutorialHelper.endpoint());
    }

    @Test
    public void webViewsLoadTheirPanelPages() {
        assertEquals(TvApi.mApiUrl + "qrlogin.php", loaded(new MaxBackView(context())));
        assertEquals(TvApi.mApiUrl + "menads.php", loaded(new MaxLogView(context())));
        assertEquals(TvApi.mApiUrl + "banner.php", loaded(new MaxViewAds(context())));
        assertEquals(TvApi.mApiUrl + "mensagemmovel.php", loaded(new MaxWebView(context())));
        assertEquals(TvApi.mApiUrl + "banner2.php", loaded(new AtvWebView(context())));
        assertEquals(TvApi.mApiUrl + "qra.php", loaded(new AtvQrView(context())));

        // With static_background on, the ads view hides itself and loads no page.
        prefs().settings.edit().putBoolean("static_background", true).apply();
        MaxViewAds ads = new MaxViewAds(context());
        assertEquals(View.GONE, ads.getVisibility());
        assertNull(loaded(ads));
    }

    @Test
    public void messagePagesScrollToTheEnd() {
        // Content height and scale are fixed so the bottom of each page is known: 5 and 7 at scale
        // 1.
        WebView[] views = {new MaxWebView(context()) {
            @Override
            public int getContentHeight() {
                return 5;
            }

            @Override
            public float getScale() {
                return 1f;
            }
        }, new AtvWebView(context()) {
            @Override
            public int getContentHeight() {
                return 7;
            }

            @Override
            public float getScale() {
                return 1f;
            }
        }};
        LinearLayout screen = new LinearLayout(context());
        // setContentView attaches the screen to an activity window so the views are laid out, each
        // with height 0.
        Robolectric.setupActivity(AppTutorialActivity.class).setContentView(screen);
        for (WebView view : views) {
            screen.addView(view, new LinearLayout.LayoutParams(100, 0));
            // Calling onPageFinished directly sets off the scroll that a finished load would.
            shadowOf(view).getWebViewClient().onPageFinished(view, loaded(view));
        }
        // Advances the main looper by two seconds so that scrolls the views posted, delayed ones
        // included, run before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Each view ends scrolled by its full content height, which is the bottom for a view of
        // height 0.
        assertEquals(5, views[0].getScrollY());
        assertEquals(7, views[1].getScrollY());
    }
}
