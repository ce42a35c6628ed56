/*
 * Builds Google publisher ad views and requests from a Bundle of ad settings, either directly or
 * from an Amazon bid response. getDFPAdView chains the direct path. initializeDfpAdView sets the
 * ad unit and the sizes parsed from the AD_SIZES JSON. initializeDfpAdRequest adds targeting
 * extras, including the encoded advertising ID from AdHelper. A listener then starts tracking on
 * load or logs the error on failure. The Amazon path takes its size from the first bid and its
 * targeting from the response. Each construction starts the viewability analytics.
 */
package com.cynovan.cnnmoney.dfp;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.amazon.device.ads.DTBAdUtil;
import com.cynovan.cnnmoney.CNNMoneyStreamApplication;
import com.cynovan.cnnmoney.R;
import com.cynovan.cnnmoney.base.activities.CNNMoneyBaseTrackingActivity;
import com.cynovan.cnnmoney.data.gson.card.Size;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdenor.analytics.mobile.trn.MoatAnalytics;
import com.ixdenor.analytics.mobile.trn.MoatFactory;
import com.ixdenor.analytics.mobile.trn.MoatOptions;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class DFPHandler {
	public static final String DFP_USED = "dfp_used";
    public static final String AD_DISPLAY_NAME = "displayname";
    public static final String AD_SPEC = "spec";

    /**
     * Values callers put under AD_POS, passed through as the pos extra.
     */
    public static final String AD_BOTTOM_POS_VALUE = "rect_atf_02";
    public static final String AD_TOP_POS_VALUE = "rect_atf_01";
    public static final String AD_UNIT = " adUnit";
    public static final String AD_POS = "pos";
    public static final String AD_MSTREAM = "mStream";

    public static final String AD_WIDTH = "width";
    public static final String AD_HEIGHT = "height";
    public static final String AD_SIZES = "ad_sizes";

    public static final String NEWS_TOP_LEVEL_DFP_ADUNIT = "/0000000/ExampleApp/homepage/landing/android_app";
    public static final String NEWS_TOP_LEVEL_DFP_AD_SPEC = "unknown";

    public static final String MARKET_TOP_LEVEL_DFP_ADUNIT = "/0000000/ExampleApp/markets/landing/android_app";
    public static final String MARKET_TOP_LEVEL_DFP_SPEC = "unknown";

    public static final String MARKET_DETAIL_LEVEL_DFP_ADUNIT = "/0000000/ExampleApp/markets/quotes/android_app";
    public static final String MARKET_DETAIL_LEVEL_DFP_SPEC = "unknown";
    
    /**
     * JSON list in the format parseAdSizes reads; each entry becomes one AdSize of width by
     * height, here 320x320 and then 300x250.
     */
    public static final String DEFAULT_AD_SIZES_JSON = "[{\"height\": \"320\",\"width\": \"320\"},{\"height\": \"250\",\"width\": \"300\"}]";

    public static final String SPLASH_AD_SIZES_JSON = "[{\"height\": \"200\",\"width\": \"60\"}]";
    
    private Context mContext;
    private Activity act;
    
    private static final String TAG = DFPHandler.class.getSimpleName();

    /**
     * One static params object centered horizontally with 100 px top and bottom margins; every
     * view given it shares this same instance, so changing it affects all of them.
     */
    public static FrameLayout.LayoutParams dfpAdParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
    static {
        dfpAdParams.gravity = Gravity.CENTER_HORIZONTAL;
        dfpAdParams.topMargin = 100;
        dfpAdParams.bottomMargin = 100;
    }

    public DFPHandler(Activity act) {
        this.act = act;
        // Views are created with the base context, while the activity itself is kept for the
        // location lookup, the tablet check and the application.
        mContext = this.act.getBaseContext();
        MoatOptions options = new MoatOptions();
        options.loggingEnabled = true;
        // Runs with logging enabled each time a handler is constructed.
        MoatAnalytics.getInstance().start(options, this.act.getApplication());
    }
    
    public PublisherAdView initializeDfpAdView(Bundle b) {

    	PublisherAdView mPublisherAdView = new PublisherAdView(mContext);

		try {

			// parseAdSizes never throws; missing or bad JSON gives an empty list.
			List<AdSize> adSizeList = parseAdSizes(b);
			AdSize adSizes[] = adSizeList.toArray(new AdSize[adSizeList.size()]);

			mPublisherAdView.setAdUnitId(b.getString(AD_UNIT));
			if (adSizes != null) {
				mPublisherAdView.setAdSizes(adSizes);
			}
		} catch (Exception ex) {
            // Any exception while setting the unit or sizes is logged, and the view is still
            // returned.
            Log.d(TAG, ex.getMessage());
		}
		return mPublisherAdView;
    }

    
    /**
     * Packs fixed app identifiers plus pos and mStream from the caller's bundle into AdMob network
     * extras. The encoded advertising ID here is null if AdHelper's task has not yet finished.
     */
    public PublisherAdRequest initializeDfpAdRequest(Bundle b){
        
        //setup the parameter bundle
        Bundle extras = new Bundle();
        extras.putString("appname", "exampleapp");
        extras.putString("appversion", CNNMoneyStreamApplication.getAppVersion());
        extras.putString("app", "true");
        // getPlatform casts the activity, so this needs a CNNMoneyBaseTrackingActivity.
        extras.putString("plat", getPlatform());
        extras.putString("os", "android");
        extras.putString("status", "none");
        extras.putString("appmode", mContext.getResources().getString(R.string.DFPAppMode));
        extras.putString(AD_POS, b.getString(AD_POS));
        extras.putString(AD_MSTREAM, b.getString(AD_MSTREAM));
        extras.putString(AdHelper.GAID_ENCRYPTED, AdHelper.getAdIdEncrypted());

        PublisherAdRequest product = (new PublisherAdRequest.Builder())
                .setLocation(CNNMoneyStreamApplication.getLocation(act))
                .addNetworkExtrasBundle(AdMobAdapter.class, extras).build();

        logAdRequest(extras);
        return product;
    }
    
    public PublisherAdView getDFPAdView(Bundle bb) {

    	// The view and the request are built from the same bundle, so its AD_UNIT, AD_SIZES,
    	// AD_POS and AD_MSTREAM keys feed both.
    	final PublisherAdView mPublisherAdView = initializeDfpAdView(bb);
    	PublisherAdRequest mPublisherAdRequet = initializeDfpAdRequest(bb);
		
        //add the listener before the ad is loaded
        CNNMoneyAdListener listener = new CNNMoneyAdListener() {

            @Override
            public void onAdLoaded() {
                // Only the first load creates and starts a tracker for this view; later loads
                // reuse it.
                if (adTracker == null) {
                    adTracker = MoatFactory.create().createWebAdTracker(mPublisherAdView);
                    adTracker.startTracking();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
				handleFailedAdLoad(errorCode);
            }

        };

		// add the listener
		mPublisherAdView.setAdListener(listener);

    	// An exception thrown here is logged and the unloaded view is still returned; failures
    	// reported later arrive through onAdFailedToLoad.
    	try {
			mPublisherAdView.loadAd(mPublisherAdRequet);
		} catch (Exception ex) {
            Log.d(TAG, ex.getMessage());
		}

		return mPublisherAdView;
		
    }

    private void handleFailedAdLoad(int errorCode) {

        String errMsg = getErrorCodeMessage(errorCode);
        Log.e(TAG, " error loading ad : " + errMsg);
    }

    /**
     * Returns "tab" on tablets and "phone" otherwise. The cast throws ClassCastException unless
     * the handler was built with a CNNMoneyBaseTrackingActivity.
     */
    public String getPlatform() {
        String returnPlat = "phone";
        if (((CNNMoneyBaseTrackingActivity) act).isTablet()) {
            returnPlat = "tab";
        }
        return returnPlat;
    }
    
    /**
     * Reads AD_SIZES as JSON Size entries and parses each width and height string as an integer,
     * so DEFAULT_AD_SIZES_JSON yields 320x320 then 300x250. Any error is swallowed, and the list
     * keeps only the entries added before the error, for example the first size when the second
     * has a non-numeric width.
     */
    public List<AdSize> parseAdSizes (Bundle bundle) {
		
		String adSizesJson = bundle.getString(AD_SIZES, "");
		List<AdSize> adSizeList = new ArrayList<AdSize>();
		 
		try{
			 if (!TextUtils.isEmpty(adSizesJson) ) {
			 
				Gson gson = new Gson();
				Type collectionType = new TypeToken<ArrayList<Size>>(){}.getType();
	            List<Size> sizes = (List<Size>) gson.fromJson(adSizesJson, collectionType);
	            	            
	            for (Size size : sizes) {
	
					AdSize adSize = new AdSize(Integer.valueOf(size.getWidth()),Integer.valueOf(size.getHeight()));
					adSizeList.add(adSize);	
				}
				        
				}
		 } catch(Exception ex){
		 }
		return adSizeList;
	}


    /**
     * Same parsing as parseAdSizes, but each size is built as a DTBAdSize tagged with the slot
     * UUID from resources. Errors likewise leave the entries parsed so far.
     */
    public List<DTBAdSize> parseDTBAdSizes(Bundle bundle) {

        String adSizesJson = bundle.getString(AD_SIZES, "");

        List<DTBAdSize> adSizeList = new ArrayList<DTBAdSize>();

        try {
            if (!TextUtils.isEmpty(adSizesJson)) {

                Gson gson = new Gson();
                Type collectionType = new TypeToken<ArrayList<Size>>() {
                }.getType();
                List<Size> sizes = (List<Size>) gson.fromJson(adSizesJson, collectionType);

                for (Size size : sizes) {

                    DTBAdSize adSize = new DTBAdSize(Integer.valueOf(size.getWidth()),
                            Integer.valueOf(size.getHeight()), mContext.getResources().getString(R.string.amazonSlotUUID));

                    adSizeList.add(adSize);
                }

            }
        } catch (Exception ex) {
        }
        return adSizeList;
    }
    
	/**
	 * Maps the four known request error codes to readable text; any other code gives "Unknown
	 * Error".
	 */
	public static String getErrorCodeMessage(int errorCode) {
		String errorReason = "Unknown Error";

		switch (errorCode) {
		case AdRequest.ERROR_CODE_INTERNAL_ERROR:
			errorReason = "Something happened internally; for instance, an invalid response was received from the ad server.";
			break;
		case AdRequest.ERROR_CODE_INVALID_REQUEST:
			errorReason = "The ad request was invalid; for instance, the ad unit ID was incorrect.";
			break;
		case AdRequest.ERROR_CODE_NETWORK_ERROR:
			errorReason = "The ad request was unsuccessful due to network connectivity.";
			break;
		case AdRequest.ERROR_CODE_NO_FILL:
			errorReason = "The ad request was successful, but no ad was returned due to lack of ad inventory.";
			break;
		}

		return errorReason;
	}

    /**
     * Logging only: keys missing from the bundle print as null for the string lookups and 0 for
     * the int lookups.
     */
    public static void logAdRequest(Bundle b) {
        Log.d(TAG, "requesting ad: " + b.getString(DFPHandler.AD_POS) + " : " + b.getString(AdHelper.GAID_ENCRYPTED)
                + " : " + b.getString(DFPHandler.AD_UNIT) + " : " + b.getString(DFPHandler.AD_MSTREAM) + " : " + b.getInt(DFPHandler.AD_WIDTH) + " : " + b.getInt(DFPHandler.AD_HEIGHT));
    }

    /**
     * With a null response or one holding no ads, the view gets the ad unit but no size.
     */
    public PublisherAdView initializeAmazonAdView(Bundle b, DTBAdResponse dtbAdResponse) {

        PublisherAdView publisherAdView = new PublisherAdView(mContext);
        publisherAdView.setAdUnitId(b.getString(AD_UNIT));

        // use the size of the first ad in the Amazon response
        if (dtbAdResponse != null) {
            //setup the ad view
            if (dtbAdResponse.getDTBAds().size() > 0) {
                DTBAdSize size = dtbAdResponse.getDTBAds().get(0);
                publisherAdView.setAdSizes(new AdSize(size.getWidth(), size.getHeight()));
            }
        }

        return publisherAdView;
    }

    /**
     * Returns null when the response holds no ads, so callers must check the result. The response
     * must not be null.
     */
    public PublisherAdRequest.Builder initializeAmazonAdRequest(DTBAdResponse dtbAdResponse) {

        PublisherAdRequest.Builder adRequestBuilder = null;

        int adCount = dtbAdResponse.getAdCount();
        // a builder is only created when the response holds ads
        if (adCount > 0) {
            // Set the Google specific attributes for the DTBAdRequest.
            adRequestBuilder = DTBAdUtil.INSTANCE.createPublisherAdRequestBuilder(dtbAdResponse);

            // These keys match the os, app and appmode extras sent by initializeDfpAdRequest, so
            // both request paths carry the same values.
            adRequestBuilder.addCustomTargeting("os", "android"); //Adding this custom parameter
            adRequestBuilder.addCustomTargeting("app", "true"); //Adding this custom parameter
            adRequestBuilder.addCustomTargeting("appmode", mContext.getResources().getString(R.string.DFPAppMode)); //Adding this custom parameter
        }
        return adRequestBuilder;
    }

	/**
	 * True only for a 320x320 ad, the first entry of DEFAULT_AD_SIZES_JSON. Any exception while
	 * reading the size, such as when none is available yet, leaves the result false.
	 */
	public static boolean isAdResizable(PublisherAdView mPublisherAdView) {
		boolean isResizable = false;
		try{
            int width = mPublisherAdView.getAdSize().getWidth();
            int height = mPublisherAdView.getAdSize().getHeight();
            if (width == 320 && height  == 320) {
                isResizable = true;
            }
		}catch(Exception e){
			//not doing anything
		}

		return isResizable;
	}

}
