/*
 * Keeps the app's update details (version, APK link, note) in a private SharedPreferences file,
 * refreshes them from a JSON document fetched in the background, and builds the version text and
 * update dialog shown to the user. FetchTask downloads and parses the JSON off the main thread,
 * and save writes the result to preferences. The getters read preferences first, then a
 * caller-supplied object through reflection, and finally a version read from an application class.
 * bindVersion shows the cached version at once and rewrites the TextView after a successful fetch,
 * while refresh only updates the cache.
 */
package com.fenvozo.livestore.helper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class UpdateInfoHelper {

    /**
     * Preference file shared by save and every getter; save writes the four keys below together.
     */
    private static final String PREFS = "panel_update_app_info";

    private static final String KEY_APP_VERSION = "app_version";

    private static final String KEY_VERSION_TEXT = "version_text";

    private static final String KEY_APK_LINK = "apk_link";

    private static final String KEY_UPDATE_NOTE = "update_note";

    /**
     * Updates the cache without redrawing anything, since no view is passed. The application
     * context is kept so the task holds no activity.
     */
    public static void refresh(final Context context) {
        if (context == null) {
            return;
        }
        new FetchTask(context.getApplicationContext(), null, null).execute();
    }

    /**
     * Sets the text immediately from the cache and again once a fetch succeeds; if the fetch
     * fails, the first text stays.
     */
    public static void bindVersion(final Activity activity, final TextView textView, final Object fallbackAppInfo) {
        if (activity == null || textView == null) {
            return;
        }
        setVersionText(activity, textView, fallbackAppInfo);
        new FetchTask(activity.getApplicationContext(), textView, fallbackAppInfo).execute();
    }

    /**
     * Priority order: saved version_text, saved app_version, the fallback object's
     * getApp_version(), then the app's own version. Each hit passes through clean, so a stored
     * "v4.6" comes back as "4.6".
     */
    public static String getDisplayVersion(Context context, Object fallbackAppInfo) {
        String saved = prefs(context).getString(KEY_VERSION_TEXT, "");

        if (saved.length() > 0) {
            return clean(saved);
        }

        saved = prefs(context).getString(KEY_APP_VERSION, "");

        if (saved.length() > 0) {
            return clean(saved);
        }

        saved = readMethod(fallbackAppInfo, "getApp_version");

        if (saved.length() > 0) {
            return clean(saved);
        }

        return readLocalVersion();
    }

    /**
     * A blank saved link counts as absent, and the saved value is returned untrimmed; with no
     * usable link and a null fallback the result is an empty string.
     */
    public static String getApkLink(Context context, Object fallbackAppInfo) {
        String saved = prefs(context).getString(KEY_APK_LINK, "");

        if (saved.trim().length() > 0) {
            return saved;
        }

        return readMethod(fallbackAppInfo, "getApk_link");
    }

    /**
     * Passing null as the fallback means the latest version comes only from preferences, or else
     * equals the local version. The server note comes before the saved note, and each is added
     * after a blank line only when non-blank.
     */
    public static String buildUpdateDescription(Context context, String serverNote) {
        String note = prefs(context).getString(KEY_UPDATE_NOTE, "");

        String current = readLocalVersion();

        String latest = getDisplayVersion(context, null);

        StringBuilder builder = new StringBuilder();

        builder.append("Current version: v").append(current);
        builder.append("\nNew version: v").append(latest);

        if (serverNote != null && serverNote.trim().length() > 0) {
            builder.append("\n\n").append(serverNote.trim());
        }

        if (note.trim().length() > 0) {
            builder.append("\n\n").append(note.trim());
        }

        return builder.toString();
    }

    /**
     * Turns the display version into a number for comparison, e.g. "v4.5.2" gives 4.5, and an
     * unparsable or empty version gives 0.
     */
    public static double getComparableVersion(Context context, Object fallbackAppInfo) {
        return parseDouble(getDisplayVersion(context, fallbackAppInfo));
    }

    /**
     * The views are reached through public fields; a missing field, a wrong type or a styling
     * error is swallowed, so the dialog keeps its default look.
     */
    public static void styleUpdateDialog(Object dialog) {
        try {
            TextView description = (TextView) field(dialog, "txt_description");

            Button ok = (Button) field(dialog, "btn_ok");
            Button cancel = (Button) field(dialog, "btn_cancel");

            if (description != null) {
                description.setTextColor(Color.parseColor("#F5F7FA"));
                description.setTextSize(15.0f);
                description.setGravity(Gravity.CENTER);
                description.setLineSpacing(4, 1.08f);
                description.setPadding(24, 22, 24, 22);
                description.setBackground(rounded("#1B1D22", 2, "#343A46", 10));

                // The container directly around the description gets its own padding and framed
                // background.
                View parent = (View) description.getParent();

                if (parent != null) {
                    parent.setPadding(28, 26, 28, 24);
                    parent.setBackground(rounded("#25272C", 2, "#454A55", 14));
                }
            }

            styleButton(ok);
            styleButton(cancel);

            if (ok != null) {
                ok.requestFocus();
            }

        } catch (Throwable ignored) {
        }
    }

    private static void setVersionText(final Context context, final TextView textView, final Object fallbackAppInfo) {
        textView.setText("v" + getDisplayVersion(context, fallbackAppInfo));
    }

    /**
     * Repeats the strip, so "V v4.6" becomes "4.6"; null becomes an empty string.
     */
    private static String clean(String value) {
        if (value == null) {
            return "";
        }

        value = value.trim();

        while (value.startsWith("v") || value.startsWith("V")) {
            value = value.substring(1).trim();
        }

        return value;
    }

    /**
     * Reads a public static version_name; a missing class or field, or a null value, yields the
     * fixed "4.5".
     */
    private static String readLocalVersion() {
        try {
            Class<?> application = Class.forName("com.fenvozo.livestore.apps.LTVApp");

            Object value = application.getField("version_name").get(null);

            return value != null ? clean(String.valueOf(value)) : "4.5";
        } catch (Throwable ignored) {
        }

        return "4.5";
    }

    /**
     * A missing method, a thrown exception or a null result all yield an empty string, which
     * callers treat as not found.
     */
    private static String readMethod(Object source, String methodName) {
        if (source == null) {
            return "";
        }

        try {
            Object value = source.getClass().getMethod(methodName).invoke(source);

            return value != null ? String.valueOf(value) : "";
        } catch (Throwable ignored) {
            return "";
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Keeps only digits and dots, then drops everything from the second dot on: "v4.5.2" ->
     * "4.5.2" -> "4.5" -> 4.5. An empty remainder makes parseDouble throw, so 0 is returned.
     */
    private static double parseDouble(String value) {
        try {
            return Double.parseDouble(clean(value).replaceAll("[^0-9.]", "").replaceFirst("^([^.]*\\.[^.]*)\\..*", "$1"));
        } catch (Throwable ignored) {
            return 0;
        }
    }

    private static Object field(Object source, String name) {
        if (source == null) {
            return null;
        }

        try {
            return source.getClass().getField(name).get(source);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Default look is a red fill; while focused the button gets a yellow fill, a white border and
     * black text, and losing focus restores the default.
     */
    private static void styleButton(final Button button) {
        if (button == null) {
            return;
        }

        button.setFocusable(true);
        button.setFocusableInTouchMode(true);

        button.setTextColor(Color.WHITE);
        button.setTextSize(13.0f);
        button.setAllCaps(false);

        button.setBackground(rounded("#F7352A", 0, "#F7352A", 5));

        button.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    button.setTextColor(Color.BLACK);

                    button.setBackground(rounded("#FFE600", 6, "#FFFFFF", 6));
                } else {
                    button.setTextColor(Color.WHITE);

                    button.setBackground(rounded("#F7352A", 0, "#F7352A", 5));
                }
            }
        });
    }

    /**
     * The stroke is applied only when strokeWidth is above zero, so strokeColor is otherwise
     * ignored; Color.parseColor throws on a malformed color.
     */
    private static GradientDrawable rounded(String color, int strokeWidth, String strokeColor, float radius) {
        GradientDrawable drawable = new GradientDrawable();

        drawable.setColor(Color.parseColor(color));
        drawable.setCornerRadius(radius);

        if (strokeWidth > 0) {
            drawable.setStroke(strokeWidth, Color.parseColor(strokeColor));
        }

        return drawable;
    }

    // The API base URL is looked up reflectively from the config class, if present.
    private static String endpointUrl() {
        String base = "";

        try {
            Class<?> config = Class.forName("com.Renromex.Config.TvApi");
            Object value = config.getField("mApiUrl").get(null);

            if (value != null) {
                base = String.valueOf(value);
            }
        } catch (Throwable ignored) {
        }

        // With no base URL found the result is the bare "ibo.json", which URL construction
        // rejects, so the fetch fails and nothing is saved.
        if (base.length() > 0 && !base.endsWith("/")) {
            base = base + "/";
        }

        return base + "ibo.json";
    }

    /**
     * Lines are joined without separators, which suffices for JSON. An error response or a timeout
     * (7 s to connect, 9 s per read) throws to the caller, and the connection is disconnected
     * either way.
     */
    private static String readUrl(String endpoint) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(endpoint).openConnection();

        connection.setConnectTimeout(7000);
        connection.setReadTimeout(9000);

        try {
            BufferedReader reader = new BufferedReader(
                new InputStreamReader(connection.getInputStream(), "UTF-8")
            );

            StringBuilder builder = new StringBuilder();
            String line;

            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }

            reader.close();

            return builder.toString();
        } finally {
            connection.disconnect();
        }
    }

    private static void save(Context context, JSONObject root) {
        if (root == null) {
            return;
        }

        // Fields may sit under app_info or at the top level.
        JSONObject appInfo = root.optJSONObject("app_info");

        if (appInfo == null) {
            appInfo = root;
        }

        // Fallback keys: app_version uses android_version_code, version_text uses the resolved app
        // version, and apk_link uses apk_url.
        String appVersion = appInfo.optString(
            "app_version",
            appInfo.optString("android_version_code", "")
        );

        String versionText = appInfo.optString(
            "version_text",
            appVersion
        );

        String apkLink = appInfo.optString(
            "apk_link",
            appInfo.optString("apk_url", "")
        );

        String updateNote = appInfo.optString("update_note", "");

        // All four keys are overwritten on each successful parse, so a field absent from the
        // response replaces an earlier value with an empty string or its fallback.
        prefs(context)
            .edit()
            .putString(KEY_APP_VERSION, appVersion)
            .putString(KEY_VERSION_TEXT, versionText)
            .putString(KEY_APK_LINK, apkLink)
            .putString(KEY_UPDATE_NOTE, updateNote)
            .apply();
    }

    private static class FetchTask extends AsyncTask<Void, Void, Boolean> {

        private final Context context;

        private final TextView textView;

        private final Object fallbackAppInfo;

        FetchTask(Context context, TextView textView, Object fallbackAppInfo) {
            this.context = context;
            this.textView = textView;
            this.fallbackAppInfo = fallbackAppInfo;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Any network, parse or save failure is reported as FALSE instead of propagating.
            try {
                String json = readUrl(endpointUrl());

                JSONObject root = new JSONObject(json);

                save(context, root);

                return Boolean.TRUE;
            } catch (Throwable ignored) {
                return Boolean.FALSE;
            }
        }

        @Override
        protected void onPostExecute(Boolean ok) {
            // Redraws only for bindVersion calls, and only after save has stored the new values.
            if (textView != null && Boolean.TRUE.equals(ok)) {
                setVersionText(context, textView, fallbackAppInfo);
            }
        }
    }
}
