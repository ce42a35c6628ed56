package com.valdano.android.videoplayer.exoplayer;

import com.google.android.exoplayer.MediaFormat;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.Locale;

/**
 * Helpers shared by the ExoPlayer managers.
 */
final class ExoPlayerUtils {

    /**
     * One cookie store for every media request of the process; AbsExoPlayerManager installs it as
     * the default CookieHandler. Cookies from other hosts than the one asked are refused.
     */
    static final CookieManager defaultCookieManager = new CookieManager();

    static {
        defaultCookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    private ExoPlayerUtils() {
    }

    /**
     * A readable label for a track, e.g. "1280x720, 2.50 Mbit, en", from the parts the format
     * knows; the track id when it knows none.
     */
    static String buildTrackName(MediaFormat format) {
        StringBuilder name = new StringBuilder();
        // The size is shown only when both sides are known.
        if (format.width != MediaFormat.NO_VALUE && format.height != MediaFormat.NO_VALUE) {
            name.append(format.width).append('x').append(format.height);
        }
        if (format.bitrate != MediaFormat.NO_VALUE) {
            // Bits per second to Mbit, so 2,500,000 gives "2.50 Mbit". Locale.US keeps the decimal
            // point a dot.
            append(name, String.format(Locale.US, "%.2f Mbit", format.bitrate / 1000000f));
        }
        // "und" is the code for an undetermined language, so it is left out like a missing one.
        if (format.language != null && !format.language.isEmpty() && !"und".equals(format.language)) {
            append(name, format.language);
        }
        // Never empty: the fallback is the track id, then "unknown".
        return name.length() == 0 ? (format.trackId == null ? "unknown" : format.trackId) : name.toString();
    }

    private static void append(StringBuilder name, String part) {
        if (name.length() > 0) {
            name.append(", ");
        }
        name.append(part);
    }
}
