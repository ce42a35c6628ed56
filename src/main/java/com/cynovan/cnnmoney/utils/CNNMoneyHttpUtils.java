/*
 * Static helpers that make HTTP requests with HttpURLConnection and return the body as bytes or as
 * parsed JSON. Each public method goes through fetch, which opens the connection, sends a GET or
 * an empty POST and reads the whole body on success; it disconnects in every case. The JSON
 * variants then pass the bytes through toJSON. Calls block the calling thread for up to the
 * timeouts, so they belong on a worker thread.
 */
package com.cynovan.cnnmoney.utils;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Blocking HTTP calls of the stream service's workers. None of them throws: any bad URL, IO or
 * HTTP error, non-2xx status or unparsable body gives null.
 */
public class CNNMoneyHttpUtils {

    private static final String TAG = CNNMoneyHttpUtils.class.getSimpleName();
    /**
     * Applied separately to the connect and to each read, so a slow trickle of data can take
     * longer than 15 seconds in total.
     */
    private static final int TIMEOUT_MS = 15000;

    public static JSONObject fetchJSON(String url) {
        return toJSON(fetch(url, "GET"));
    }

    public static JSONObject fetchSearchSuggestions(String url) {
        // Makes the same request as fetchJSON.
        return fetchJSON(url);
    }

    /**
     * The server-side stream list of the user with the given (anonymous) id.
     */
    public static JSONObject fetchMyStreamsWithParams(String id, String url) {
        // A missing url or id returns null without any request.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(id)) {
            return null;
        }
        try {
            // Appends with & when the url already has a query: base?x=1 with id "a b" becomes
            // base?x=1&id=a+b.
            return fetchJSON(url + (url.contains("?") ? "&" : "?") + "id=" + URLEncoder.encode(id, "UTF-8"));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Registers this install and returns the server's answer ({"id": ...}).
     */
    public static JSONObject fetchAnonymousUid(String url) {
        return toJSON(fetch(url, "POST"));
    }

    public static byte[] fetchBitmapSt(String url) {
        // The raw body bytes, left for the caller to decode.
        return fetch(url, "GET");
    }

    private static JSONObject toJSON(byte[] body) {
        if (body == null) {
            return null;
        }
        try {
            // Decodes as UTF-8 whatever charset the response declares; a body that is a JSON array
            // rather than an object also fails here and gives null.
            return new JSONObject(new String(body, "UTF-8"));
        } catch (Exception e) {
            Log.e(TAG, "not JSON: " + e.getMessage());
            return null;
        }
    }

    private static byte[] fetch(String url, String method) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        HttpURLConnection conn = null;
        try {
            // The cast assumes an http or https url; any other scheme throws ClassCastException,
            // which the catch turns into null.
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            conn.setInstanceFollowRedirects(true);
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestProperty("Accept", "application/json");
            if ("POST".equals(method)) {
                // Nothing is written, so the request goes out as a POST with an empty body.
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                out.close();
            }
            int status = conn.getResponseCode();
            // A 204 passes this check, but its empty body then fails JSON parsing in toJSON.
            if (status < 200 || status > 299) {
                Log.e(TAG, "HTTP " + status + " for " + url);
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Reads in 8 KiB chunks until the end of the stream, so the whole body is held in
            // memory.
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                bytes.write(buf, 0, n);
            }
            in.close();
            return bytes.toByteArray();
        } catch (Throwable e) {
            Log.e(TAG, "fetch failed for " + url + ": " + e);
            return null;
        } finally {
            if (conn != null) {
                // Runs on success and on failure alike, after the body has been read or the
                // request has failed.
                conn.disconnect();
            }
        }
    }
}
