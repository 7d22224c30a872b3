/*
 * A WebView that loads the menads.php page under the TvApi prefix with a transparent background, a
 * hardware layer and JavaScript on. All three constructors end in init, so the page request starts
 * as soon as any instance exists. When loading finishes, an alpha animation is played on the view.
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

public class MaxLogView extends WebView {

    /**
     * Joined once when the class initializes. Touching TvApi.mApiUrl triggers TvApi's static
     * decode first.
     */
    private static final String DEFAULT_URL = TvApi.mApiUrl + "menads.php";
    private static final int SCROLL_DELAY = 100; // Velocidade da rolagem em milissegundos
    private Handler handler;
    private boolean isScrolling = false;

    public MaxLogView(Context context) {
        super(context);
        init();
    }

    public MaxLogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MaxLogView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setBackgroundColor(Color.TRANSPARENT);
        setLayerType(LAYER_TYPE_HARDWARE, null);
        getSettings().setJavaScriptEnabled(true);

        // Animação de fade-in
        final Animation fadeIn = new AlphaAnimation(0f, 1f);
        // With a duration of 0, the alpha goes from 0 to 1 at once, so the finished page shows
        // with no visible fade.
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
