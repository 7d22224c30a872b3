package com.Renromex.web;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.Renromex.Config.TvApi;

public class MaxWebView extends WebView {

    /**
     * Built once at class load from TvApi.mApiUrl, whose static block runs first.
     */
    private static final String DEFAULT_URL = TvApi.mApiUrl + "mensagemmovel.php";

    private static final int SCROLL_DELAY = 100; // Velocidade da rolagem em milissegundos
    private Handler handler;
    private boolean isScrolling = false;

    public MaxWebView(Context context) {
        super(context);
        init();
    }

    public MaxWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MaxWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The client is registered before loadUrl so the auto scroll starts after the first page
        // finishes.
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Quando a página termina de carregar, comece a rolar para baixo
                scrollToBottom();
            }
        });
        setBackgroundColor(Color.TRANSPARENT);
        setLayerType(LAYER_TYPE_HARDWARE, null);
        getSettings().setJavaScriptEnabled(true);
        // Carrega a URL padrão
        loadUrl(DEFAULT_URL);
    }

    public void scrollToBottom() {
        // The flag stops a second page-finished event from starting a parallel scroll loop.
        if (!isScrolling) {
            // The Handler binds to the calling thread's looper, which is the UI thread when called
            // from onPageFinished.
            handler = new Handler();
            isScrolling = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Se a página não chegou no fim, continue rolando
                    if (getScrollY() + getHeight() < (int) (getContentHeight() * getScale())) {
                        scrollBy(0, 1); // Rola 1 pixel para baixo
                        // One pixel every 100 ms is 10 px per second, so 500 px of hidden content
                        // takes about 50 seconds.
                        handler.postDelayed(this, SCROLL_DELAY); // Continue a rolagem
                    } else {
                        // Clearing the flag lets a later page load start scrolling again.
                        isScrolling = false; // Parar de rolar quando chegar ao fim
                    }
                }
            }, SCROLL_DELAY); // Inicie a rolagem
        }
    }

    public void stopScrolling() {
        if (isScrolling) {
            if (handler != null) {
                // Passing null removes every pending callback on this handler.
                handler.removeCallbacksAndMessages(null);
            }
            isScrolling = false;
        }
    }
}
