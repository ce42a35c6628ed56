/*
 * Sends app events to the Kochava tracker, each as a name plus a JSON string of details. init
 * configures the Tracker with the app GUID read from a string resource. Each event method empties
 * one shared JSONObject, fills it with an app version and one or two event fields, serializes it
 * and hands the text to setEvent, which calls Tracker.sendEvent. Because kData is reused across
 * methods, each one clears it first so that fields from an earlier event are not sent again.
 */
package com.cynovan.cnnmoney.analytics;

import android.content.Context;
import android.util.Log;

import com.cynovan.cnnmoney.R;
import com.kochava.base.Tracker;

import java.util.Iterator;

import org.json.JSONObject;

public class KochavaManager {
    private static final String TAG = KochavaManager.class.getSimpleName();
    /**
     * Lazily created single instance; getInstance builds it on the first call and returns the same
     * object on every later call.
     */
    private static KochavaManager mInstance ;
    public static final String  APP_VERSION = "app version";
    public static final String LAUNCH_TYPE =  "launch type";
    public static final String TEMPLATE_NAME = "template name";
    public static final String VIDEO_SECTION = "video section";
    public static final String VIDEO_AD_ID = "video ad ID";
    public static final String ALERT_CATEGORY_ENABLED = "alert category enabled";
    public static final String ALERT_CATEGORY_DISABLED = "alert category disabled";
    public static final String STREAM_CATEGORY_ADDED = "stream category added";
    public static final String CONTENT_TYPE_SHARED = "content type shared";


    public static final String APP_LAUNCH = "App Launch";
    public static final String TEMPLATE_LOAD = "Template Load";
    public static final String VIDEO_CONTENT_VIEW = "Video Content View";
    public static final String VIDEO_AD_VIEW = "Video Ad View";
    public static final String ALERT_SETTING_CHANGE = "Alert Setting Change";
    public static final String ADD_STREAM = "Add Stream";
    public static final String CONTENT_SHARE = "Content Share";
    private Context mAppContext;
    /**
     * One scratch object reused by every event method; its contents matter only between a method's
     * clearJSONObject call and its toString.
     */
    private JSONObject kData = new JSONObject();

    public static KochavaManager getInstance(){
        if(mInstance == null)
            mInstance = new KochavaManager();
        return mInstance;
    }

    /**
     * Stores the context and configures the Tracker; the GUID comes from R.string.kochavaAppId,
     * and getString throws if that resource is absent.
     */
    public void init(Context appContext){
        mAppContext=appContext;
        Tracker.Configuration configuration = new Tracker.Configuration(mAppContext);
        configuration = configuration
                .setAppGuid(appContext.getResources().getString(R.string.kochavaAppId));

        // For testing only
        if("prod".toLowerCase().contains("dev")) {
            configuration = configuration.setLogLevel(4);
        }



        // Finalize the tracker with our configuration options.
        Tracker.configure(configuration);
        Log.d(TAG," ******** Kochava was initialized **********");
    }

    /**
     * Any exception from sendEvent is caught and logged, so a tracker failure never reaches the
     * caller.
     */
    public void setEvent(String name, String value) {
        try {
            Tracker.sendEvent(name, value);
            Log.d(TAG,"Kochava event "+name+" "+value);
        }catch (Exception e){
            Log.e(TAG,"kochava event called failed due "+e.toString());
        }
    }

    /**
     * Empties kData in place by removing each key through its keys() iterator, keeping the same
     * object. Without this, a key from an earlier event would ride along: after videoAdView set
     * video ad ID, addStream would send it too.
     */
    public void clearJSONObject(){
        Iterator<String> keysIterator =kData.keys();
        while(keysIterator.hasNext()) {
            keysIterator.next();
            keysIterator.remove();
        }
    }
   public void appLaunch(String launchType)
    {
        try {
            clearJSONObject();
            // The version sent is this literal, repeated in all seven event methods and not read
            // from the app at run time.
            kData.put(APP_VERSION, "3.7.1");
            kData.put(LAUNCH_TYPE, launchType);
            // For example appLaunch("organic") sends App Launch with text such as {"app
            // version":"3.7.1","launch type":"organic"}; a JSONException from put goes to the
            // catch below and is only logged.
            setEvent(APP_LAUNCH, kData.toString());
        }catch (Exception e){
            Log.d(TAG,"appLaunch Cannot create JSON object for Kochava event error:"+e.toString());
        }

    }

    public void templateLoad(String templateName)
    {
        try{
            clearJSONObject();
            kData.put(APP_VERSION,"3.7.1");
            kData.put(TEMPLATE_NAME,templateName);
            setEvent(TEMPLATE_LOAD, kData.toString());
        }catch (Exception e){
            Log.e(TAG,"templateLoad Cannot create JSON object for Kochava event, error:"+e.toString());
        }

    }
    public void videoContentView(String videoSection)
    {
        try {
            clearJSONObject();
            kData.put(APP_VERSION, "3.7.1");
            kData.put(VIDEO_SECTION, videoSection);
            setEvent(VIDEO_CONTENT_VIEW, kData.toString());
        }catch (Exception e){
            Log.e(TAG,"videoContentView Cannot create JSON object for Kochava event error:"+e.toString());
        }
    }

    /**
     * The only method that sets two event fields; the next event method's clear removes both.
     */
    public void videoAdView(String videoSection, String videoAdID)
    {
        try {
            clearJSONObject();
            kData.put(APP_VERSION, "3.7.1");
            kData.put(VIDEO_SECTION, videoSection);
            kData.put(VIDEO_AD_ID, videoAdID);
            setEvent(VIDEO_AD_VIEW, kData.toString());
        }catch (Exception e){
            Log.e(TAG,"videoAdView Cannot create JSON object for Kochava event error:"+e.toString());
        }

    }

    public void alertSettingsChange(String category, boolean enabled)
    {
        try {
            clearJSONObject();
            kData.put(APP_VERSION, "3.7.1");
            // Exactly one category key is set, chosen by enabled: alertSettingsChange("markets",
            // false) sends {"app version":"3.7.1","alert category disabled":"markets"}, with no
            // enabled key.
            if(enabled)
                kData.put(ALERT_CATEGORY_ENABLED, category);
            else
                kData.put(ALERT_CATEGORY_DISABLED, category);


            setEvent(ALERT_SETTING_CHANGE, kData.toString());
        }catch (Exception e){
            Log.e(TAG,"videoAdView Cannot create JSON object for Kochava event error:"+e.toString());
        }
    }
    public void addStream(String category){
        try {
            clearJSONObject();
            kData.put(APP_VERSION, "3.7.1");
            kData.put(STREAM_CATEGORY_ADDED, category);
            setEvent(ADD_STREAM,kData.toString());
        }catch (Exception e){
            Log.e(TAG,"videoAdView Cannot create JSON object for Kochava event error:"+e.toString());
        }
    }

    public void contentShare(String contentShared){
        try {
            clearJSONObject();
            kData.put(APP_VERSION, "3.7.1");
            kData.put(CONTENT_TYPE_SHARED, contentShared);
            setEvent(CONTENT_SHARE,kData.toString());
        }catch (Exception e){
            Log.e(TAG,"videoAdView Cannot create JSON object for Kochava event error:"+e.toString());
        }
    }
}
