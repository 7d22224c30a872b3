/*
 * Queues a video download with Android's DownloadManager into the public Downloads folder and
 * tells the user the outcome with a short toast. startFromActivity reads the stream URL and title
 * from whichever of the four player activities it is given and passes them to startDownload.
 * startDownload cleans the title into a file name, adds a video extension and builds the request.
 */
package com.fenvozo.livestore.helper;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.fenvozo.livestore.activities.MoviePlayerActivity;
import com.fenvozo.livestore.activities.SeriesPlayerActivity;
import com.fenvozo.livestore.activities.mobile.MovieMobilePlayer;
import com.fenvozo.livestore.activities.mobile.SeriesMobilePlayer;

public final class DownloadHelper {

    private DownloadHelper() {
    }

    private static String ensureExtension(String fileName, String url) {
        String lower = fileName.toLowerCase();

        if (lower.endsWith(".mp4") ||
                lower.endsWith(".mkv") ||
                lower.endsWith(".avi") ||
                lower.endsWith(".ts") ||
                lower.endsWith(".m3u8")) {
            return fileName;
        }

        String extension = ".mp4";

        if (url != null) {
            String urlLower = url.toLowerCase();

            if (urlLower.contains(".mkv")) {
                extension = ".mkv";
            } else if (urlLower.contains(".avi")) {
                extension = ".avi";
            } else if (urlLower.contains(".ts")) {
                extension = ".ts";
            } else if (urlLower.contains(".m3u8")) {
                extension = ".m3u8";
            }
        }

        return fileName + extension;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.trim().length() == 0;
    }

    /**
     * A null or blank title becomes "video". Each run of the characters \ / : * ? " < > | becomes
     * one underscore, and each run of whitespace becomes one space, so "Ep 1: Pilot?" becomes "Ep
     * 1_ Pilot_".
     */
    private static String safeName(String text) {
        if (isEmpty(text)) {
            text = "video";
        }

        text = text.trim().replaceAll("[\\\\/:*?\"<>|]+", "_");
        text = text.replaceAll("\\s+", " ");

        if (isEmpty(text)) {
            text = "video";
        }

        return text;
    }

    private static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * A null or blank URL only shows a toast. The file name is also the notification title, and
     * the notification stays visible after the download completes. Any exception while building or
     * enqueueing the request is caught and shown as "Download failed" instead of reaching the
     * caller; for example, the Request constructor rejects schemes other than http and https.
     */
    public static void startDownload(Context context, String url, String title) {
        if (isEmpty(url)) {
            showToast(context, "Download link is not available");
            return;
        }

        try {
            url = url.trim();

            String cleanTitle = safeName(title);
            String fileName = ensureExtension(cleanTitle, url);

            Uri uri = Uri.parse(url);

            DownloadManager.Request request =
                    new DownloadManager.Request(uri)
                            .setTitle(fileName)
                            .setDescription("Downloading video")
                            .setNotificationVisibility(
                                    DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                            .setAllowedOverMetered(true)
                            .setAllowedOverRoaming(true)
                            .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

            DownloadManager manager =
                    (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

            // getSystemService may return null, in which case nothing is queued.
            if (manager != null) {
                manager.enqueue(request);
                showToast(context, "Download started");
            } else {
                showToast(context, "Download manager is not available");
            }

        } catch (Exception e) {
            showToast(context, "Download failed");
        }
    }

    /**
     * Each player type keeps the URL and title in fields with its own names, so the activity is
     * matched by type and read directly. A null activity is ignored, and any other activity gets a
     * toast instead of a download.
     */
    public static void startFromActivity(Activity activity) {
        if (activity == null) {
            return;
        }

        if (activity instanceof MoviePlayerActivity) {
            MoviePlayerActivity player = (MoviePlayerActivity) activity;
            startDownload(activity, player.cont_url, player.movie_name);
            return;
        }

        if (activity instanceof SeriesPlayerActivity) {
            SeriesPlayerActivity player = (SeriesPlayerActivity) activity;
            startDownload(activity, player.contentUrl, player.name);
            return;
        }

        if (activity instanceof MovieMobilePlayer) {
            MovieMobilePlayer player = (MovieMobilePlayer) activity;
            startDownload(activity, player.cont_url, player.movie_name);
            return;
        }

        if (activity instanceof SeriesMobilePlayer) {
            SeriesMobilePlayer player = (SeriesMobilePlayer) activity;
            startDownload(activity, player.contentUrl, player.name);
            return;
        }

        showToast(activity, "Download is not available here");
    }
}
