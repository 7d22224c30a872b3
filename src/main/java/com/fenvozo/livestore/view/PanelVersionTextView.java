/*
 * A TextView that shows a version string fetched from a JSON endpoint, sharing the result across
 * all instances through static state. Each new view registers a weak reference in VIEWS, shows the
 * cached text, and starts a fetch unless one is running; it repeats both steps after 1.2 s and 3.5
 * s. A background thread stores the parsed text in versionText and posts a main-thread pass that
 * refreshes every registered view.
 */
package com.fenvozo.livestore.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PanelVersionTextView extends TextView {

    /**
     * Volatile so that the worker thread's reset is visible to the main thread.
     */
    private static volatile boolean loading = false;

    /**
     * Weak references let views be collected without unregistering; every access synchronizes on
     * the list.
     */
    private static final List<WeakReference<PanelVersionTextView>> VIEWS =
            new ArrayList<WeakReference<PanelVersionTextView>>();

    /**
     * Last fetched text, already prefixed with v; empty until a fetch finds a value, and left
     * unchanged when a fetch fails.
     */
    private static String versionText = "";

    private final Handler handler = new Handler(Looper.getMainLooper());

    public PanelVersionTextView(Context context) {
        super(context);
        init();
    }

    public PanelVersionTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PanelVersionTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        synchronized (VIEWS) {
            VIEWS.add(new WeakReference<PanelVersionTextView>(this));
        }

        applyCached();
        fetchOnce();

        // The delayed passes re-show the cache and start a new fetch if the earlier one has ended,
        // so a failed first fetch can still be retried.
        reapplyLater(1200);
        reapplyLater(3500);
    }

    private void reapplyLater(final long delay) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                applyCached();
                fetchOnce();
            }
        }, delay);
    }

    private void applyCached() {
        if (versionText.length() > 0) {
            setText(versionText);
        }
    }

    private static void fetchOnce() {
        // While a fetch is running, its posted refresh will also reach this view, so no second
        // fetch is needed.
        if (loading) {
            return;
        }

        loading = true;

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String input = read(endpoint());

                    JSONObject json = new JSONObject(input);

                    JSONObject appInfo = json.optJSONObject("app_info");

                    if (appInfo == null) {
                        appInfo = json;
                    }

                    // The first non-blank key wins; e.g. a blank version_text with app_version
                    // "4.6" yields "4.6", stored as "v4.6".
                    String value = pick(
                            appInfo,
                            "playlist_version_text",
                            "version_text",
                            "app_version",
                            "android_version_code"
                    );

                    if (value.length() > 0) {
                        versionText = normalize(value);
                    }
                } catch (Throwable ignored) {
                }

                // Posted even after a failure, so views are redrawn from the previous cache.
                Handler h = new Handler(Looper.getMainLooper());

                // Update every live view on the main thread and drop collected ones.
                h.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (VIEWS) {
                            // Iterates backwards so that removing an entry does not shift entries
                            // still to be visited.
                            for (int i = VIEWS.size() - 1; i >= 0; i--) {
                                PanelVersionTextView view = VIEWS.get(i).get();

                                if (view == null) {
                                    VIEWS.remove(i);
                                } else {
                                    view.applyCached();
                                }
                            }
                        }
                    }
                });

                // Cleared right after posting, so the next reapplyLater call may fetch again.
                loading = false;
            }
        }).start();
    }

    private static String endpoint() {
        String base = "";

        try {
            Class<?> c = Class.forName("com.Renromex.Config.TvApi");
            Object value = c.getField("mApiUrl").get(null);

            if (value != null) {
                base = String.valueOf(value);
            }
        } catch (Throwable ignored) {
        }

        if (base != null && base.length() > 0 && !base.endsWith("/")) {
            base = base + "/";
        }

        return base + "ibo.json";
    }

    private static String read(String endpoint) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(endpoint).openConnection();

        con.setConnectTimeout(7000);
        con.setReadTimeout(7000);
        con.setRequestMethod("GET");

        try {
            InputStream is = con.getInputStream();

            BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));

            StringBuilder sb = new StringBuilder();
            String line;

            while ((line = br.readLine()) != null) {
                sb.append(line);
            }

            br.close();

            return sb.toString();
        } finally {
            con.disconnect();
        }
    }

    /**
     * optString turns non-string values such as a numeric android_version_code into text; blank
     * values are skipped.
     */
    private static String pick(JSONObject json, String... keys) {
        if (json == null) {
            return "";
        }

        for (String key : keys) {
            String value = json.optString(key, "");

            if (value != null && value.trim().length() > 0) {
                return value.trim();
            }
        }

        return "";
    }

    /**
     * Adds a leading v unless either case is already present, so "4.6" becomes "v4.6" and "V4.6"
     * is kept.
     */
    private static String normalize(String value) {
        value = value.trim();

        if (value.length() == 0) {
            return "";
        }

        if (value.charAt(0) == 'v' || value.charAt(0) == 'V') {
            return value;
        }

        return "v" + value;
    }
}
