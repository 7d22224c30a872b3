/*
 * getResponse starts a thread that form-encodes the JSON params, posts them, reads the whole
 * answer and parses it. The thread then posts the listener call to the main looper, together with
 * the code given at construction. Any failure along that chain ends the thread silently, with no
 * callback.
 */
package com.fenvozo.livestore.remote;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Posts parameters to a panel URL as a form off the main thread and hands the JSON answer back on
 * the main thread with the request code.
 */
public class GetDataRequest {
    /**
     * Passed back unchanged with each answer, so one listener can tell several requests apart.
     */
    private final int code;
    private OnGetResponseListener listener;

    public interface OnGetResponseListener {
        void OnGetResponseResult(JSONObject jsonObject, int num);
    }

    public GetDataRequest(Context context, int code) {
        this.code = code;
    }

    public void setOnGetResponseListener(OnGetResponseListener listener) {
        this.listener = listener;
    }

    /**
     * Each call starts a fresh thread, so calls can overlap and answers arrive in whatever order
     * they finish.
     */
    public void getResponse(final JSONObject params, final String url) {
        new Thread(() -> {
            try {
                final JSONObject answer = new JSONObject(post(params, url));
                // The listener is read when the answer arrives, so it must be set by then.
                new Handler(Looper.getMainLooper()).post(() -> listener.OnGetResponseResult(answer, code));
            } catch (Exception ignored) {
            }
        }).start();
    }

    /**
     * Example: {"user":"a b","pin":"1&2"} becomes user=a+b&pin=1%262, with pairs in key iteration
     * order.
     */
    private static String post(JSONObject params, String url) throws Exception {
        StringBuilder form = new StringBuilder();
        for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
            String key = keys.next();
            form.append(form.length() > 0 ? "&" : "").append(URLEncoder.encode(key, "UTF-8"))
                    .append('=').append(URLEncoder.encode(params.getString(key), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Waits at most 7 s to connect and 9 s on each read before throwing.
        connection.setConnectTimeout(7000);
        connection.setReadTimeout(9000);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // The body must be written before getInputStream, which sends the request.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        StringBuilder body = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
            String line;
            // readLine drops line breaks, so a multi-line JSON answer is joined into one line,
            // which still parses.
            while ((line = reader.readLine()) != null) {
                body.append(line);
            }
        } finally {
            // Runs even if reading fails; an error status makes getInputStream throw, so no answer
            // reaches the listener.
            connection.disconnect();
        }
        return body.toString();
    }
}
