package com.fenvozo.livestore.helper;

import android.os.SystemClock;
import android.text.TextUtils;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.video.VideoSize;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Labels of the live info bar: "WxH" with a quality tag (4K, FHD, HD or SD) and HDR, and the
 * stream details line.
 */
public class LiveResolutionLabelHelper {

    public static String format(int width, int height, Format format) {
        // A zero or negative size gives an empty label rather than a tag.
        if (width <= 0 || height <= 0) {
            return "";
        }
        // Only 4K also looks at width; the rest go by height, so 1920x800 is tagged HD.
        String tag = width >= 3840 || height >= 2160 ? "4K" : height >= 1080 ? "FHD" : height >= 720 ? "HD" : "SD";
        String label = width + "x" + height + " " + tag;
        // HDR is shown for PQ (ST 2084) or HLG transfer only.
        if (format != null && format.colorInfo != null
                && (format.colorInfo.colorTransfer == C.COLOR_TRANSFER_ST2084
                || format.colorInfo.colorTransfer == C.COLOR_TRANSFER_HLG)) {
            label += " HDR";
        }
        return label;
    }

    // The size the player shows, else the size of the known video format.
    public static String formatResolutionForPlayer(ExoPlayer player, Format format) {
        VideoSize size = player == null ? VideoSize.UNKNOWN : player.getVideoSize();
        if (size.width > 0 && size.height > 0) {
            return format(size.width, size.height, format);
        }
        return format == null ? "" : format(format.width, format.height, format);
    }

    // Codec, bit rate, frame rate and time since the stream started, as far as they are known.
    public static String formatDetails(ExoPlayer player, Format format, long bandwidthBps, float fps, long startedAtMs) {
        if (player == null) {
            return "";
        }
        List<String> parts = new ArrayList<>();
        if (format != null && format.sampleMimeType != null) {
            // The part after the slash, upper-cased: "video/avc" gives "AVC".
            parts.add(format.sampleMimeType.substring(format.sampleMimeType.indexOf('/') + 1).toUpperCase(Locale.US));
        }
        if (bandwidthBps > 0) {
            // Bits per second: 4500000 shows as "4.5 Mbps".
            parts.add(String.format(Locale.US, "%.1f Mbps", bandwidthBps / 1_000_000f));
        }
        // A measured frame rate wins; the format's rate is the fallback.
        if (fps <= 0 && format != null && format.frameRate > 0) {
            fps = format.frameRate;
        }
        if (fps > 0) {
            parts.add(Math.round(fps) + " fps");
        }
        if (startedAtMs > 0) {
            // startedAtMs must come from elapsedRealtime too. 125 s shows 02:05; minutes do not
            // wrap into hours, so 3725 s shows 62:05.
            long seconds = (SystemClock.elapsedRealtime() - startedAtMs) / 1000;
            parts.add(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
        }
        return TextUtils.join(" • ", parts);
    }
}
