/*
 * Static helpers for the app's screens. They size the image cache from free disk space, work out
 * market status from a New York timestamp, and build quote, headline and related-link rows that
 * open other activities when tapped. Others turn feed video ids into CDN paths, format RSS and UTC
 * dates, build the user-agent string and copy a JSON array into a string list. All date helpers go
 * through the private parse, which returns null instead of throwing, so each caller picks its own
 * fallback.
 */
package com.cynovan.cnnmoney.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynovan.cnnmoney.R;
import com.cynovan.cnnmoney.images.AsyncImageView;
import com.cynovan.cnnmoney.ui.ArticleActivity;
import com.cynovan.cnnmoney.ui.StockActivity;
import com.cynovan.cnnmoney.ui.VideoPlayerActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class Utils {
    private static final String TAG = Utils.class.getSimpleName();


    /**
     * Half the usable bytes on the data partition, at most SIZE_MAX. With 100,000,000 free the
     * result is 50,000,000; with 200,000,000 free it is 64,000,000.
     */
    public static long getIdealCacheSize() {
        long IdealSize;

        long SIZE_DEFAULT = 32000000L;
        long SIZE_MAX = 64000000L;

        long availableSpace;

        try {
            availableSpace = Environment.getDataDirectory().getUsableSpace();

        } catch (SecurityException se) {
            // Permission was probably denied by the security manager.
            Log.e(TAG, "Security manager denied permission" + se.getMessage());
            // The fallback is still halved below, so a denied lookup yields 16,000,000.
            availableSpace = SIZE_DEFAULT;
        }

        // half the usable space, capped at SIZE_MAX
        IdealSize = Math.min(availableSpace / 2, SIZE_MAX);

        return IdealSize;
    }

    /**
     * Market state for the markets header: Futures is a trading day outside the session.
     */
    public enum MarketStatus { Open, Closed, Futures }

    /**
     * The patterns parse with Locale.US, so English day and month names are read whatever the
     * device language.
     */
    private static final String RSS_FORMAT = "EEE, dd MMM yyyy HH:mm:ss zzz";
    private static final String UTC_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    private static final String GENERATED_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * generatedTime is New York time, "yyyy-MM-dd HH:mm:ss"; an unreadable one counts as now.
     */
    public static MarketStatus marketTime(String generatedTime, boolean inSession, boolean isHoliday) {
        // inSession wins over both the holiday flag and the weekday.
        if (inSession) {
            return MarketStatus.Open;
        }
        TimeZone newYork = CNNMoneyDateTimeUtils.getTimeZoneForCNNMoney();
        // The calendar starts at the current New York time and moves to the generated time only
        // when that parses.
        Calendar calendar = Calendar.getInstance(newYork);
        Date generated = parse(generatedTime, GENERATED_FORMAT, newYork);
        if (generated != null) {
            calendar.setTime(generated);
        }
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        // A weekday that is not a holiday, outside the session, gives Futures; any Saturday or
        // Sunday gives Closed.
        if (isHoliday || day == Calendar.SATURDAY || day == Calendar.SUNDAY) {
            return MarketStatus.Closed;
        }
        return MarketStatus.Futures;
    }

    /**
     * One quote row of R.layout.markets_item; a tap opens the stock when a symbol is given.
     */
    public static View createMarketItem(String label, String company, String last, String changePct,
            boolean showDivider, final String symbol, final Activity act) {
        View view = act.getLayoutInflater().inflate(R.layout.markets_item, null);
        ((TextView) view.findViewById(R.id.symbol)).setText(label);
        // A null company hides that text view instead of leaving it empty.
        if (company != null) {
            ((TextView) view.findViewById(R.id.company)).setText(company);
        } else {
            view.findViewById(R.id.company).setVisibility(View.GONE);
        }
        if (!showDivider) {
            view.findViewById(R.id.divider).setVisibility(View.GONE);
        }
        ((TextView) view.findViewById(R.id.last)).setText(last);
        ImageView arrow = (ImageView) view.findViewById(R.id.arrow);
        try {
            // The magnitude is shown with a percent sign and the arrow gives the sign. "-1.25"
            // shows "1.25%" with the red arrow; "0" shows "0.0%" with the green one.
            double change = Double.parseDouble(changePct);
            ((TextView) view.findViewById(R.id.change)).setText(Math.abs(change) + "%");
            arrow.setImageResource(change < 0 ? R.drawable.arrow_red : R.drawable.arrow_green);
        } catch (NumberFormatException e) {
            // MyStocks may have no change to show
            ((TextView) view.findViewById(R.id.change)).setText(changePct);
            arrow.setVisibility(View.GONE);
        }
        // With no symbol the row has no click handler.
        if (symbol != null) {
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(act, StockActivity.class);
                    intent.putExtra("symbol", symbol);
                    act.startActivity(intent);
                }
            });
        }
        return view;
    }

    /**
     * Adds a headline row to the container; the lead row is larger and has the 336-wide photo.
     * Articles open in the reader at their index of the feed, videos in the player.
     */
    public static View createNewsArticle(final JSONObject item, int containerId, final Activity act,
            final String feed, final int index, boolean lead, boolean showDivider, final boolean isVideo,
            final String rollup) {
        LinearLayout container = (LinearLayout) act.findViewById(containerId);
        View view = act.getLayoutInflater().inflate(lead ? R.layout.news_lead_item : R.layout.news_item, null);
        ((TextView) view.findViewById(R.id.title)).setText(item.optString("title"));
        if (!showDivider) {
            view.findViewById(R.id.divider).setVisibility(View.GONE);
        }
        view.findViewById(R.id.video_marker).setVisibility(isVideo ? View.VISIBLE : View.GONE);
        // Only the lead row loads a photo. loadImage is called for every 336-wide image, so the
        // last match in the array is requested last.
        if (lead) {
            AsyncImageView photo = (AsyncImageView) view.findViewById(R.id.photo);
            photo.setDefaultImage(R.drawable.placeholder1);
            JSONArray images = item.optJSONArray("images");
            for (int i = 0; images != null && i < images.length(); i++) {
                JSONObject image = images.optJSONObject(i);
                if (image != null && "336".equals(image.optString("width"))) {
                    photo.loadImage(image.optString("url"));
                }
            }
        }
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent;
                // Videos get a playable path from createVideoURL plus title and category; articles
                // get feed, index and rollup so the reader can find the story within the feed.
                if (isVideo) {
                    intent = new Intent(act, VideoPlayerActivity.class);
                    intent.putExtra("url", createVideoURL(item.optString("id")));
                    intent.putExtra("title", item.optString("title"));
                    intent.putExtra("section", item.optString("category"));
                } else {
                    intent = new Intent(act, ArticleActivity.class);
                    intent.putExtra("feed", feed);
                    intent.putExtra("index", index);
                    intent.putExtra("rollup", rollup);
                }
                act.startActivity(intent);
            }
        });
        container.addView(view);
        return view;
    }

    /**
     * Adds a one-line related link that opens the article JSON at url on its own.
     */
    public static void createRelatedArticle(String title, final String url, LinearLayout container,
            final Activity act, boolean showDivider) {
        View view = act.getLayoutInflater().inflate(R.layout.related_item, null);
        ((TextView) view.findViewById(R.id.title)).setText(title);
        if (!showDivider) {
            view.findViewById(R.id.divider).setVisibility(View.GONE);
        }
        // Only the url extra is sent, unlike feed rows, which send feed and index.
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(act, ArticleActivity.class);
                intent.putExtra("url", url);
                act.startActivity(intent);
            }
        });
        container.addView(view);
    }

    /**
     * Feed video ids read "/video/<path>.cnnmoney"; the CDN file is named by <path>, e.g.
     * "/video/technology/2012/03/15/t-ipad.cnnmoney" gives "technology/2012/03/15/t-ipad".
     */
    public static String createVideoURL(String id) {
        // Each part is removed only when present. "/video/a/b" gives "a/b", and "clips/x" stays as
        // it is.
        String path = id;
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        if (path.startsWith("video/")) {
            path = path.substring("video/".length());
        }
        if (path.endsWith(".cnnmoney")) {
            path = path.substring(0, path.length() - ".cnnmoney".length());
        }
        return path;
    }

    /**
     * RSS date to the byline's New York time, e.g. "May 14, 2012: 10:30 AM ET"; unreadable dates
     * are shown as given.
     */
    public static String doRSSTime(String pubDate) {
        // No zone is passed because the zzz field reads the zone from the text itself.
        Date date = parse(pubDate, RSS_FORMAT, null);
        if (date == null) {
            return pubDate;
        }
        // The output is always in New York time, and " ET" is appended as fixed text.
        SimpleDateFormat format = new SimpleDateFormat("MMM d, yyyy: h:mm a", Locale.US);
        format.setTimeZone(CNNMoneyDateTimeUtils.getTimeZoneForCNNMoney());
        return format.format(date) + " ET";
    }

    /**
     * RSS date to "Updated 5m ago".
     */
    public static String doPrettyTime(String pubDate) {
        // An unreadable date gives an empty string, so the label disappears rather than showing
        // the raw text.
        Date date = parse(pubDate, RSS_FORMAT, null);
        if (date == null) {
            return "";
        }
        return "Updated " + CNNMoneyDateTimeUtils.getRelativeTime(date.getTime(), System.currentTimeMillis()) + " ago";
    }

    /**
     * "2012-05-14T20:00:00Z" to the device's time, e.g. "4:00 PM EDT, May 14".
     */
    public static String doUTCTime(String utc) {
        // In the pattern 'Z' is only a literal, so the UTC zone must be set here or the time would
        // be read in the device zone.
        Date date = parse(utc, UTC_FORMAT, TimeZone.getTimeZone("UTC"));
        if (date == null) {
            return utc;
        }
        // No zone is set on this formatter, so the device default zone is used and z prints its
        // short name.
        return new SimpleDateFormat("h:mm a z, MMM d", Locale.US).format(date);
    }

    /**
     * A null text gives null. Leading and trailing spaces are trimmed, and text that fails to
     * parse gives null. DateFormat.parse ignores any text after a valid date.
     */
    private static Date parse(String text, String pattern, TimeZone zone) {
        if (text == null) {
            return null;
        }
        // A new formatter each call, because SimpleDateFormat instances hold parse state and are
        // not thread-safe.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        if (zone != null) {
            format.setTimeZone(zone);
        }
        try {
            return format.parse(text.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * "CNNMoney/<version> (Android <release>)"; with device, the maker, model and build are
     * added for ad targeting.
     */
    public static String getUserAgent(Context ctx, boolean device) {
        // If the package lookup fails, version stays "" and the result begins "CNNMoney/
        // (Android".
        String version = "";
        try {
            version = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "no package info", e);
        }
        String ua = "CNNMoney/" + version + " (Android " + Build.VERSION.RELEASE;
        // Adds "; <maker> <model>; <build id>" before the closing parenthesis.
        if (device) {
            ua += "; " + Build.MANUFACTURER + " " + Build.MODEL + "; " + Build.ID;
        }
        return ua + ")";
    }

    /**
     * Keeps element order and reads each element with getString; an empty array gives an empty
     * list, and a JSONException from getString goes to the caller.
     */
    public static ArrayList<String> convertJSON(JSONArray array) throws Exception {
        ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }
}
