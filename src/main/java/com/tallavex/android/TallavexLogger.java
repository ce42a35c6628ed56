/*
 * Collects device, network and location details into a profile, records analytics events against
 * it, and posts them as JSON over HTTP. InitLogger must run first. It fixes the user id and
 * application version, takes an optional last-known location, and then either writes the profile
 * through TallavexDatabaseStorage or keeps a TallavexProfile with an in-memory event list. The
 * LogEvent family appends to whichever store was chosen. PostEvents sends pending events and marks
 * or clears them only when the server's reply begins with "OK". A later location fix overwrites
 * the stored coordinates and stops further location updates.
 */
package com.tallavex.android;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements LocationListener so that GetLocation can register this instance, and
 * onLocationChanged can write the fix into whichever profile store is in use.
 */
public class TallavexLogger implements LocationListener {

	//SDK Values
	private static final int SDK_TYPE = 1;
	private static final String SDK_VERSION = "1.1.1";
	private boolean _logEvents = true;
	/**
	 * Read only in InitLogger, where it becomes the profile's session restart time, so changing it
	 * after init has no effect.
	 */
	private int _sessionResumePeriod = 10;
	private boolean _useOfflineStorage = true;
	/**
	 * Handed to the database storage only in InitLogger, so setting it later does not reach the
	 * storage.
	 */
	private boolean _persistDatabaseConnection = true;
	private String _applicationId;
	private String _applicationType = "";
	private String _applicationChannel = "";
	private String _applicationVersion;
	private String _userId;
	/**
	 * Default endpoint. The private PostEvents reads this field on every post, so PostURL can
	 * change it at any time.
	 */
	private String _postURL = "https://tallavex.net/AppAnalytics/";
	/**
	 * Checked by GetLocation during InitLogger and by EndLocationUpdates. When false, no location
	 * is requested, and the profile keeps zero coordinates and an empty location source.
	 */
	private boolean _findLocation = true;

	//Application Information
	private String _userAgent;
	private Context _applicationContext;
    private TallavexDatabaseStorage _tallavexDatabaseStorage;
    
    //Events
    private ArrayList<TallavexEvent> _appEvents;

	//Device Details
	private TelephonyManager _telephonyManager;

	//Location
	private LocationManager _locationManager;

	//Network
	private NetworkInfo _networkInfo;
	
    //Profile
    private TallavexProfile _tallavexProfile;
	
	//Setters/getters
	public void LogEvents(boolean logEvents) { _logEvents = logEvents; }
	public boolean LogEvents() { return _logEvents; }

	public void UseOfflineStorage(boolean useOfflineStorage) { _useOfflineStorage = useOfflineStorage; }
	public boolean UseOfflineStorage() { return _useOfflineStorage; }

	public void SessionResumePeriod(int sessionResumePeriod) { _sessionResumePeriod = sessionResumePeriod; }
	public int SessionResumePeriod() { return _sessionResumePeriod; }
	
	/**
	 * Must be set before InitLogger to skip the package version lookup; a value set afterwards
	 * never reaches the profile.
	 */
	public void ApplicationVersion(String applicationVersion) { _applicationVersion = applicationVersion; }
	public String ApplicationVersion() { return _applicationVersion; }

	public void ApplicationType(String applicationType) { _applicationType = applicationType; }
	public String ApplicationType() { return _applicationType; }

	public void ApplicationChannel(String applicationChannel) { _applicationChannel = applicationChannel; }
	public String ApplicationChannel() { return _applicationChannel; }
	
	/**
	 * Must be set before InitLogger to replace the default id built there; a later value is not
	 * sent.
	 */
	public void UserId(String userId) { _userId = userId; }
	public String UserId() { return _userId; }

	public boolean PersistDatabaseConnection() { return _persistDatabaseConnection; }
	public void PersistDatabaseConnection(boolean persistDatabaseConnection) { _persistDatabaseConnection = persistDatabaseConnection; }

	public void PostURL(String postURL) { _postURL = postURL; }
	public String PostURL() { return _postURL; }
	
	public void FindLocation(boolean findLocation) { _findLocation = findLocation; }	
	public boolean FindLocation() { return _findLocation; }

	//Location details
	private String _locationSource = "";
	
	/**
	 * Stores the given services and fills in defaults, then builds the profile in exactly one of
	 * two stores. Every other public call reads fields set here, so this must run first.
	 */
	public void InitLogger(Context applicationContext, String userAgent, String applicationId,
			TelephonyManager telephonyManager, NetworkInfo networkInfo) {
		// These zeros stand when no fix is found, so the profile then reports 0 for altitude,
		// latitude, longitude and accuracy.
		double locationAltitude = 0;
		double locationLatitude = 0;
		double locationLongitude = 0;
		float locationAccuracy = 0;
				
		_applicationContext = applicationContext;
		_applicationId = applicationId;
		_userAgent = userAgent;
		_telephonyManager = telephonyManager;
		_networkInfo = networkInfo;
		
		//Helper items
		if (_applicationVersion == null) {
			_applicationVersion = GetApplicationVersion();
		}
		
		if (_userId == null) {
			// Joins the device's Android ID and the SIM operator code with " - ". For example, an
			// id "abc" and operator "12345" give "abc - 12345".
			_userId = Settings.Secure.getString(applicationContext.getContentResolver(), Settings.Secure.ANDROID_ID) + " - " + _telephonyManager.getSimOperator();
		}

		//Check for location
		Location tallavexLocation = GetLocation();
		// GetLocation, called just above, has also set _locationSource and may have registered
		// this listener, so it must run before the profile is built from those values.
		if (tallavexLocation != null) {
			locationAccuracy = tallavexLocation.getAccuracy();
			locationLatitude = tallavexLocation.getLatitude();
			locationLongitude = tallavexLocation.getLongitude();
			locationAltitude = tallavexLocation.getAltitude();
		}
		
	    // The choice is fixed at init time. With offline storage, events go to the database and
	    // _appEvents stays null. Without it, _tallavexDatabaseStorage stays null, so turning
	    // UseOfflineStorage on after InitLogger breaks every later call.
	    if (_useOfflineStorage) {
	    	//Init database
	        _tallavexDatabaseStorage = new TallavexDatabaseStorage(_applicationContext);
	        _tallavexDatabaseStorage.PersistDatabaseConnection(_persistDatabaseConnection);
	        // LogProfile takes the same values in the same order as the TallavexProfile
	        // constructor in the other branch, ending with the telephony network type.
	        _tallavexDatabaseStorage.LogProfile(
	        		SDK_TYPE,
	        		SDK_VERSION,			
	        		_applicationId,
	        		_applicationType, 
	        		_applicationChannel,
	        		_applicationVersion,
	        		_userId,
	        		_sessionResumePeriod,
	        		ConnectionType(),
	        		IsRoaming(),
	        		_locationSource,
	        		locationAltitude,
	        		locationLatitude,
	        		locationLongitude,
	        		locationAccuracy,
	        		_telephonyManager.getNetworkOperator(),
	        		_telephonyManager.getNetworkOperatorName(),
	        		_telephonyManager.getSimCountryIso(),
	        		_telephonyManager.getSimOperator(),
	        		TallavexConstants.DEVICE_BUILD_BRAND,
	        		TallavexConstants.DEVICE_BUILD_DEVICE,
	        		TallavexConstants.DEVICE_BUILD_MODEL,
	        		TallavexConstants.DEVICE_BUILD_PRODUCT,
	        		TallavexConstants.DEVICE_BUILD_VERSION,
	        		TallavexConstants.DEVICE_BUILD_ID,
	        		_telephonyManager.getNetworkType()
	        		);
	    }
	    else {
	    	//Init profile
	    	_tallavexProfile = new TallavexProfile(
	    			SDK_TYPE,
	    			SDK_VERSION,			
	        		_applicationId,
	        		_applicationType, 
	        		_applicationChannel,
	        		_applicationVersion,
	        		_userId,
	        		_sessionResumePeriod,
	        		ConnectionType(),
	        		IsRoaming(),
	        		_locationSource,
	        		locationAltitude,
	        		locationLatitude,
	        		locationLongitude,
	        		locationAccuracy,
	        		_telephonyManager.getNetworkOperator(),
	        		_telephonyManager.getNetworkOperatorName(),
	        		_telephonyManager.getSimCountryIso(),
	        		_telephonyManager.getSimOperator(),
	        		TallavexConstants.DEVICE_BUILD_BRAND,
	        		TallavexConstants.DEVICE_BUILD_DEVICE,
	        		TallavexConstants.DEVICE_BUILD_MODEL,
	        		TallavexConstants.DEVICE_BUILD_PRODUCT,
	        		TallavexConstants.DEVICE_BUILD_VERSION,
	        		TallavexConstants.DEVICE_BUILD_ID,
	        		_telephonyManager.getNetworkType()
	    			);
	    	
	    	// The list exists only in this branch. LogEvent, PostEvents and UpdateLocation touch
	    	// it, or the in-memory profile, only when offline storage is off.
	    	_appEvents = new ArrayList<TallavexEvent>();
	    }
	}

	//Posts events
	public boolean PostEvents(boolean notCurrentProfile, boolean closeDatabase) {
		
		//Defaults
		boolean returnValue = false;
		
		// With offline storage, each profile from storage is posted separately, and the result is
		// true if at least one profile's events were accepted, even when others failed. Without
		// it, both arguments are ignored.
		if (_useOfflineStorage) {
			
			// notCurrentProfile is passed to the storage unchanged to choose which profiles come
			// back.
			List<TallavexProfile> tallavexProfiles = _tallavexDatabaseStorage.GetProfilesForPost(notCurrentProfile);
	
	        for (TallavexProfile tallavexProfile : tallavexProfiles) {
	        	
	        	//Get events for profile
	        	ArrayList<TallavexEvent> appEvents = _tallavexDatabaseStorage.GetEventsForPost(tallavexProfile.ProfileId());
	
	        	// A profile with pending events is posted. One with none is deleted, unless it is
	        	// the storage's current profile.
	        	if (appEvents.size() > 0) {
	                //Post these
	
	                if (PostEvents(tallavexProfile, appEvents)) {
	                	//Events posted
	
	                	//Set events as posted for profile & remove old ones
	                	_tallavexDatabaseStorage.UpdateEventsPosted(tallavexProfile.ProfileId());
	
	                	// Events are marked as posted only after the server accepted them, so
	                	// failed posts are retried on a later call.
	                	returnValue = true;
	                }
	            }
	        	else {
	            	//Nothing to post, so delete profile, as it is no longer used
	            	if (tallavexProfile.ProfileId() != _tallavexDatabaseStorage.ProfileId()) {
	            		_tallavexDatabaseStorage.DeleteEventsPosted(tallavexProfile.ProfileId());
	            	}
	        	}
	        }
	        
	        // Closing comes after every profile is processed, so all storage calls above still use
	        // the open connection.
	        if (closeDatabase) {
	        	_tallavexDatabaseStorage.CloseDatabase();
	        }
		}
		else {
			// The in-memory list is cleared after a successful post, so a second call does not
			// post the same events again.
			returnValue = PostEvents(_tallavexProfile, _appEvents);
			if (returnValue) {
				_appEvents.clear();
			}
		}
		
		return returnValue;
	}
	
	/**
	 * Returns false when logging is off, when roaming without Wi-Fi, when any exception is thrown,
	 * or when the reply does not start with "OK". It is synchronized on this instance, as is
	 * onLocationChanged, so posts and location updates run one at a time.
	 */
	private synchronized boolean PostEvents(TallavexProfile tallavexProfile, ArrayList<TallavexEvent> appEvents) {

		//Default
		boolean returnValue = false;
		
		try {
			if (_logEvents) {
	            // Roaming is read live from telephony. Wi-Fi is judged from the NetworkInfo given
	            // to InitLogger, so a network change after init is not seen here.
	            if (_telephonyManager.isNetworkRoaming() && !IsWifiConnection()) {
	            	//Roaming, no wifi, don't allow post
	            	return returnValue;
	            }

	            DefaultHttpClient httpClient = new DefaultHttpClient();

	            HttpPost httpPost = new HttpPost(_postURL);
	            httpPost.setHeader("Content-Type", "application/json");

	            // The User-Agent header is added only when InitLogger received a non-empty agent
	            // string.
	            if (_userAgent != null && !_userAgent.isEmpty()) {
	            	httpPost.addHeader("User-Agent", _userAgent);
	            }
	            
	            //Post JSON
	            JSONObject postJSONObject = tallavexProfile.GetDeviceProfile();
	
	            //Add events
	            JSONArray postEvents = new JSONArray();
	            // Events are serialized in list order. An empty list gives "Events": [], and the
	            // in-memory path posts even then.
	            for (TallavexEvent tallavexEvent : appEvents) {
	                postEvents.put(tallavexEvent.GetEventDetails());
	            }
	            // GetDeviceProfile builds a new object on each call, so adding "Events" here
	            // leaves the profile itself unchanged.
	            postJSONObject.put("Events", postEvents);
	
	            //Set post body
	            httpPost.setEntity(new StringEntity(postJSONObject.toString(), "UTF-8"));
	
	            // execute blocks the calling thread until the server answers or throws. Any body
	            // that begins with "OK", such as "OK" or "OK 3", counts as success; any other text
	            // leaves false.
	            HttpResponse response = httpClient.execute(httpPost);
	
	            //Tallavex post response, if OK has been returned, then profile/events can be removed
	            returnValue = EntityUtils.toString(response.getEntity()).startsWith("OK");
	        }
		} catch (Exception e) {
			//Nothing to do here
		}

		return returnValue;
	}
	
	//Gets the application version from the package manager.
	private String GetApplicationVersion() {
		String returnValue;
		
    	// Any exception from the package lookup gives "Unknown" and is reported through
    	// LogInternalErrorWarning.
    	try {
    		PackageInfo packageInfo = _applicationContext.getPackageManager().getPackageInfo(_applicationContext.getPackageName(), 0);
    		returnValue = packageInfo.versionName;
    		
    		// versionName is preferred. For example, a null name with code 12 gives "12", while a
    		// null name with code 0 stays null.
    		if ((returnValue == null || returnValue.isEmpty()) && packageInfo.versionCode != 0) {
    			returnValue = Integer.toString(packageInfo.versionCode);
    		}
    	}
    	catch (Exception ex) {
    		//Should never get here
    		returnValue = "Unknown";
    		
    		LogInternalErrorWarning(ex);
    	}

		return returnValue;
	}
	
	//Helper methods
    private int ConnectionType() {
        // Gives -1 when no NetworkInfo was passed in. Otherwise it is the ConnectivityManager type
        // captured at init, not the current network.
        return (_networkInfo == null) ? -1 : _networkInfo.getType();
    }
    
    private boolean IsRoaming() {
        // Read live from telephony on every call, unlike the connection type.
        return _telephonyManager.isNetworkRoaming();
    }

    private boolean IsWifiConnection() {
        // A null NetworkInfo gives -1 here, so it counts as not Wi-Fi.
        return ConnectionType() == ConnectivityManager.TYPE_WIFI;
    }

    //Log events
    private int LogEvent(String eventName, int errorLevel, String eventDetail, String eventValue, String errorId, Hashtable<String, String> eventParameters) {

        //Reset
        int returnValue = -1;

        //Get time
        Date eventTime = TallavexStatic.GetUTCDate();
        // Each event records both the UTC time from TallavexStatic and the device's local clock.
        Date eventLocalTime = new Date(System.currentTimeMillis());

        //Reset event parameters
        List<BasicNameValuePair> eventParametersPairs = null;

        // When logging is off, nothing is stored and -1 is returned.
        if (_logEvents) {

            // Hashtable keys come out in no fixed order, so the pairs do not keep the caller's
            // insertion order. Null parameters pass null on to the store.
            if (eventParameters != null) {
                eventParametersPairs = new ArrayList<BasicNameValuePair>();

                //Iterate parameters
                Enumeration<String> eventParameterEnumerator = eventParameters.keys();
                while (eventParameterEnumerator.hasMoreElements()) {
                    String eventParameterName = eventParameterEnumerator.nextElement();
                    eventParametersPairs.add(
                        new BasicNameValuePair(eventParameterName, eventParameters.get(eventParameterName).toString())
                    );
                }
            }

            // In this branch the result is whatever the storage's LogEvent returns.
            if (_useOfflineStorage) {
                //Use the database to store
                returnValue = _tallavexDatabaseStorage.LogEvent(
                		ConnectionType(), 
                		_telephonyManager.getNetworkType(),
                		errorLevel, 
                		eventName, 
                		eventDetail, 
                		eventValue, 
                		errorId, 
                		eventTime, 
                		eventLocalTime, 
                		eventParametersPairs);
            }
            else {
	        	// The id is the list index before adding, so the ids run 0, 1, 2... and start again
	        	// after a successful post clears the list.
	        	_appEvents.add(new TallavexEvent(_appEvents.size(), ConnectionType(), _telephonyManager.getNetworkType(), errorLevel, eventName, eventDetail, eventValue, errorId, eventTime, eventLocalTime, eventParametersPairs));
	        	
	        	//Return the number of events held in memory
	        	returnValue = _appEvents.size();
            }
        }

        return returnValue;
    }

    //Info
    public int LogEvent(String eventName, String eventDetail, String eventValue, Hashtable<String, String> eventParameters) {
        // Plain events use error level 0 and an empty error id.
        return LogEvent(eventName, 0, eventDetail, eventValue, "", eventParameters);
    }

    public int LogEventStart(String eventDetail, String eventValue, Hashtable<String, String> eventParameters) {
        // Session start and end are ordinary level-0 events, told apart only by these fixed names.
        return LogEvent("BGO_APP_SESSION_START", eventDetail, eventValue, eventParameters);
    }

    public int LogEventEnd(String eventDetail, String eventValue, Hashtable<String, String> eventParameters) {
        return LogEvent("BGO_APP_SESSION_END", eventDetail, eventValue, eventParameters);
    }

    //Errors
    public int LogEventError(String errorId, String message, String errorClass, Hashtable<String, String> eventParameters) {
        // Errors use level 1, with the message in the detail slot and the error class in the value
        // slot.
        return  LogEvent("BGO_APP_ERROR", 1, message, errorClass, errorId, eventParameters);
    }

    //Internal errors
    public int LogInternalErrorCritical(Exception ex) {
        // Critical internal errors use level -1 and warnings use -2, both with an empty event
        // name.
        return LogInternalError(ex, -1);
    }

    public int LogInternalErrorWarning(Exception ex) {
        return LogInternalError(ex, -2);
    }

    private int LogInternalError(Exception ex, int errorLevel) {
        // The stack trace is flattened by Arrays.toString into one bracketed, comma-separated
        // string. The detail is whatever getMessage returns, which may be null.
        return LogEvent("", errorLevel, ex.getMessage(), Arrays.toString(ex.getStackTrace()), "", null);
    }
    
    //Location
    private Location GetLocation() {
    	Location returnValue = null;
    	
        // Needs FindLocation and at least one location permission. Otherwise this returns null and
        // leaves _locationSource empty.
        if (_findLocation &&
    	     ((_applicationContext.checkCallingOrSelfPermission("android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) ||
    	      (_applicationContext.checkCallingOrSelfPermission("android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED)
    	     )) {
    	
			//Set up criteria
	    	_locationManager = (LocationManager)_applicationContext.getSystemService(Context.LOCATION_SERVICE);
	    	Criteria tallavexCriteria = new Criteria();

	    	// Fine permission wins when both are granted. The "GPS" or "NETWORK" label follows the
	    	// permission, not the provider that getBestProvider later picks.
	    	if (_applicationContext.checkCallingOrSelfPermission("android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
	    		//GPS allowed
				tallavexCriteria.setAccuracy(Criteria.ACCURACY_FINE);
				_locationSource = "GPS";
	    	}
	    	else {
	    		//Only coarse location allowed
	    		tallavexCriteria.setAccuracy(Criteria.ACCURACY_COARSE);
	    		_locationSource = "NETWORK";
	    	}
	
			tallavexCriteria.setAltitudeRequired(false);
			tallavexCriteria.setBearingRequired(false);
			tallavexCriteria.setSpeedRequired(false);
			tallavexCriteria.setCostAllowed(false);
	
			// Passing true limits the choice to enabled providers. A null result means none fits,
			// so no fix is read and no updates are requested.
			String provider = _locationManager.getBestProvider(tallavexCriteria, true);
	
			// The last known fix may still be null. Updates are requested with a minimum of 500 ms
			// and 1000 m between them, and the first delivered fix ends them through
			// UpdateLocation.
			if (provider != null) {
	           	//Get last known or set as this one
	        	returnValue = _locationManager.getLastKnownLocation(provider);
	        	
	        	//Request updates
	        	_locationManager.requestLocationUpdates(provider, 500, 1000, this);
			}
        }
        
        return returnValue;
    }
    
    //Terminate location updates
    public void EndLocationUpdates() {
    	// _locationManager is set only when GetLocation passed its permission check. Nulling it
    	// makes a second call do nothing.
    	if (_findLocation && _locationManager != null) {
    		_locationManager.removeUpdates(this);
    		_locationManager = null;
    	}
    }
    
    //Updates the location
    private void UpdateLocation(Location tallavexLocation) {
    	//Clear location
    	EndLocationUpdates();

    	// Updates were removed just above, so one fix is applied per registration. The location
    	// source is not changed here.
    	if (_useOfflineStorage) {
    		_tallavexDatabaseStorage.UpdateProfileLocation(tallavexLocation.getLatitude(),
    			tallavexLocation.getLongitude(), tallavexLocation.getAltitude(),
    			tallavexLocation.getAccuracy());
    	}
    	else {
    		//Update profile locations
        	_tallavexProfile.LocationLatitude(tallavexLocation.getLatitude());
        	// The in-memory profile is edited in place, so the next post carries the new
        	// coordinates.
        	_tallavexProfile.LocationLongitude(tallavexLocation.getLongitude());
        	_tallavexProfile.LocationAccuracy(tallavexLocation.getAccuracy());
        	_tallavexProfile.LocationAltitude(tallavexLocation.getAltitude());
    	}
    }
    
    //Location manager event receivers
	
	@Override
	public synchronized void onLocationChanged(Location tallavexLocation) {
		// Shares this instance's lock with the private PostEvents, so a fix cannot alter the
		// profile while a post is being built.
		UpdateLocation(tallavexLocation);
	}

	/**
	 * These callbacks are required by LocationListener and do nothing here.
	 */
	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
