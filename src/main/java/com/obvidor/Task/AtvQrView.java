/*
 * Shows a web page as a view: each constructor runs init, which styles the view, enables
 * JavaScript and loads qra.php under the configured base URL.
 */
package com.obvidor.Task;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.Renromex.Config.TvApi;

public class AtvQrView extends WebView {

    private static final int SCROLL_DELAY = 100;
    /**
     * This value is set once when the class initializes, so later changes to the base URL are not
     * picked up.
     */
    private static final String DEFAULT_URL = TvApi.mApiUrl + "qra.php";

    private Handler handler;
    private boolean isScrolling = false;

    public AtvQrView(Context context) {
        super(context);
        init();
    }

    public AtvQrView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AtvQrView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // A transparent background lets the host layout show through until the page draws.
        setBackgroundColor(Color.TRANSPARENT);
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        getSettings().setJavaScriptEnabled(true);
        Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        // A zero duration makes the fade-in finish at once when a page finishes loading.
        fadeIn.setDuration(0L);

        // Set WebViewClient to handle page loading
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                view.startAnimation(fadeIn);
            }
        });
        // Loading starts during construction, so the page request begins as soon as the view is
        // built.
        loadUrl(DEFAULT_URL);
    }
}
