package com.obvidor;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.Renromex.Config.TvApi;

public class AtvWebView extends WebView {

    /**
     * Built once at class load from TvApi.mApiUrl.
     */
    private static final String DEFAULT_URL = TvApi.mApiUrl + "banner2.php";

    private static final int SCROLL_DELAY = 100; // Velocidade da rolagem em milissegundos
    private Handler handler;
    private boolean isScrolling = false;

    public AtvWebView(Context context) {
        super(context);
        init();
    }

    public AtvWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AtvWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The client is registered before loadUrl so the scroll starts after the first page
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
        // The flag stops a repeated page-finished event from starting a second scroll loop.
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
                        // One pixel per 100 ms means 10 px per second, so 300 px of overflow takes
                        // 30 seconds.
                        handler.postDelayed(this, SCROLL_DELAY); // Continue a rolagem
                    } else {
                        // Clearing the flag lets a later page load restart the scroll.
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
