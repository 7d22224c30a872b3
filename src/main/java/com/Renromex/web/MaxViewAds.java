/*
 * A WebView that loads the banner.php page under the TvApi prefix, unless BackgroundModeHelper
 * reports static mode for its context. In that case the view hides itself and does nothing else.
 * Otherwise it is set up like the other views in this package: transparent background, hardware
 * layer, JavaScript on, and an alpha animation once the page finishes loading. Every constructor
 * calls init, so the check runs on each instance.
 */
package com.Renromex.web;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.Renromex.Config.TvApi;
import com.fenvozo.livestore.helper.BackgroundModeHelper;

public class MaxViewAds extends WebView {

    private static final String DEFAULT_URL = TvApi.mApiUrl + "banner.php";

    private static final int SCROLL_DELAY = 100; // Velocidade da rolagem em milissegundos
    private Handler handler;
    private boolean isScrolling = false;

    public MaxViewAds(Context context) {
        super(context);
        init();
    }

    public MaxViewAds(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MaxViewAds(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // When this returns true, the view is set to GONE and init returns before JavaScript, the
        // client or loadUrl are set up. No request to banner.php is made, and the view takes no
        // layout space.
        if (BackgroundModeHelper.isStaticForHomeOrChange(getContext())) {
            setVisibility(GONE);
            return;
        }
        setBackgroundColor(Color.TRANSPARENT);
        setLayerType(LAYER_TYPE_HARDWARE, null);
        getSettings().setJavaScriptEnabled(true);

        // Animação de fade-in
        final Animation fadeIn = new AlphaAnimation(0f, 1f);
        // A zero duration makes the alpha jump straight from 0 to 1.
        fadeIn.setDuration(0); // Duração da animação em milissegundos

        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Quando a página termina de carregar, inicia a animação de fade-in
                view.startAnimation(fadeIn);
            }
        });

        // Carrega a URL padrão
        loadUrl(DEFAULT_URL);
    }

}
