/*
 * A transparent, hardware-layered WebView that enables JavaScript and loads the qrlogin.php page
 * under the TvApi prefix as soon as it is built. Each of the three constructors calls init after
 * the superclass constructor, so views created in code and views inflated from XML are set up the
 * same way. When a page finishes loading, the client starts an alpha animation on the view.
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

public class MaxBackView extends WebView {

    /**
     * Built once when this class initializes. Reading TvApi.mApiUrl first runs TvApi's static
     * block, so the prefix is already decoded when it is joined here.
     */
    private static final String DEFAULT_URL = TvApi.mApiUrl + "qrlogin.php";

    private static final int SCROLL_DELAY = 100; // Velocidade da rolagem em milissegundos
    private Handler handler;
    private boolean isScrolling = false;

    public MaxBackView(Context context) {
        super(context);
        init();
    }

    public MaxBackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MaxBackView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setBackgroundColor(Color.TRANSPARENT);
        setLayerType(LAYER_TYPE_HARDWARE, null);
        getSettings().setJavaScriptEnabled(true);
        // Animação de fade-in
        final Animation fadeIn = new AlphaAnimation(0f, 1f);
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
