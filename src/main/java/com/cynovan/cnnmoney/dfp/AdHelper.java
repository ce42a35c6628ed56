/*
 * Fetches the device's advertising ID off the main thread and keeps it in static fields shared by
 * every AdHelper, together with a form that is XORed, Base64-encoded and URL-encoded. init starts
 * an AsyncTask. Its background step queries Google Play services, and its post-execute step on the
 * UI thread stores both values. Until that has run, both static getters return null.
 */
package com.cynovan.cnnmoney.dfp;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class AdHelper {

    /**
     * Bundle key under which DFPHandler sends the encoded ID with each ad request.
     */
    public static final String GAID_ENCRYPTED = "tdcidx";
    public static final String TAG = AdHelper.class.getSimpleName();

    /**
     * Static, so a value stored by any instance's task is seen by all callers of the getters.
     */
    private static String mGoogleAdvertisingId;
    private static String mGoogleAdvertisingIdEncrypted;

    private Context mContext;

    public AdHelper(Context context) {
        mContext = context;
    }

    public void init() {
        new GAIDAsyncTask().execute();
    }

    public static String getAdIdEncrypted() {
        return mGoogleAdvertisingIdEncrypted;
    }

    public static String getAdId() {
        return mGoogleAdvertisingId;
    }

    /**
     * Blocks on a Play services call, so it runs only from doInBackground. It returns an empty
     * string instead of null when tracking is limited, no info comes back, or the call fails.
     */
    private static String getAdId(Context ctx) {
        String idToReturn;
        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient
                    .getAdvertisingIdInfo(ctx);
            if (adInfo != null
                    && !adInfo.isLimitAdTrackingEnabled()) {
                idToReturn = adInfo.getId();
            } else {
                Log.d(TAG,
                        "update send empty advertisingID");
                idToReturn = "";
            }

        } catch (IOException | GooglePlayServicesRepairableException
                | GooglePlayServicesNotAvailableException e) {
            idToReturn = "";
        }
        return idToReturn;
    }

    private class GAIDAsyncTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... strings) {
            return getAdId(mContext);
        }

        @Override
        protected void onPostExecute(String s) {
            // The else branch stores empty strings, so after the task runs the getters no longer
            // return null.
            if (s != null) {
                mGoogleAdvertisingId = s;
                mGoogleAdvertisingIdEncrypted = encryptString(mGoogleAdvertisingId);
            } else {
                mGoogleAdvertisingId = "";
                mGoogleAdvertisingIdEncrypted = "";
            }
        }
    }

    /**
     * Returns null only if UTF-8 encoding is unavailable.
     */
    private static String encryptString(String inString) {

        String encrypted = null;

        try {
            inString = xorString(inString);
            // XORed characters can fall outside printable text, so their bytes are Base64-encoded
            // before being URL-encoded for use as a request parameter.
            byte[] bytesEncoded = Base64.encode(inString.getBytes(), Base64.DEFAULT);

            // URLEncode the encrypted value
            encrypted = URLEncoder.encode(new String(bytesEncoded), "UTF-8");

        } catch (UnsupportedEncodingException ee) {}

        return encrypted;
    }
    /**
     * Undoes encryptString step by step in reverse: URL-decode, Base64-decode, then XOR again with
     * the same key.
     */
    private static String decryptString(String inString) {

        String decrypted = null;

        try {
            byte[] valueDecoded= Base64.decode(URLDecoder.decode(inString, "UTF-8"), Base64.DEFAULT);
            String decodedStr = new String(valueDecoded,"UTF-8");

            decrypted = xorString(decodedStr);

        } catch (UnsupportedEncodingException ee) {}

        return decrypted;
    }

    /**
     * Character i is XORed with key[i % 3], so positions 0,1,2,3,4 use key indexes 0,1,2,0,1. The
     * output has the same length as the input, and applying the method twice returns the input.
     */
    private static String xorString(String source) {
        char[] key = { 'K', 'E', 'Y' };
        StringBuilder output = new StringBuilder();
        for(int i = 0; i < source.length(); i++) {
            output.append((char) (source.charAt(i) ^ key[i % key.length]));
        }
        return output.toString();
    }

}
