/*
 * A static facade over one TallavexLogger that records analytics events and hands their posting to
 * a background thread. Public setters and getters forward to the logger, and the on* event methods
 * add a fixed event id or extra parameters before calling the logger. onStartSession should run
 * first: it checks its arguments, fills the shared user agent, initializes the logger and logs the
 * start. onEndSession logs the end and schedules a delayed TallavexPoster. Apart from the argument
 * checks in onStartSession, the public event methods catch exceptions; start and error failures go
 * to the logger's critical log and the rest are dropped.
 */
package com.tallavex.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import java.util.Hashtable;

/**
 * Public interface above the Logger
 */
public class TallavexAgent
{
	//Agent is singleton
	private static final TallavexAgent _tallavexAgent = new TallavexAgent();
	
	//The logger
	public TallavexLogger tallavexLogger = new TallavexLogger();
	
	/**
	 * Filled once from a WebView in onStartSession and reused for every later session; null means
	 * it has not been fetched yet.
	 */
	private static String _userAgent = null;
		
	/**
	 * All TallavexPoster runs are queued on this one background thread, so posts run one at a time in
	 * the order they were scheduled and never block the caller.
	 */
	private final Handler _handlerLooper;
	
	//Private constructor for the singleton
	private TallavexAgent()
	{
		//Setup Event Posting Handler Looper
		HandlerThread handlerThread = new HandlerThread("TallavexAgent");
		// The thread must be started before getLooper is called, because HandlerThread only hands
		// out a looper once it is running.
		handlerThread.start();
		_handlerLooper = new Handler(handlerThread.getLooper());
	}
	
	/**
	 * Turns on debugging
	 * By setting this to true events are sent to the logger
	 */
	static public void setLogEnabled(boolean LogEnabled)
	{
		// The singleton is built when the class loads, so this and the other setters work even
		// before onStartSession.
		_tallavexAgent.tallavexLogger.LogEvents(LogEnabled);
	}
	
	static public boolean getLogEnabled()
	{
		return _tallavexAgent.tallavexLogger.LogEvents();
	}

	/**
	 * Sets whether the database connection is kept open between post requests
	 */
	static public void setPersistDatabaseConnection(boolean PersistDBConnection)
	{
		_tallavexAgent.tallavexLogger.PersistDatabaseConnection(PersistDBConnection);
	}
	
	static public boolean getPersistDatabaseConnection()
	{
		return _tallavexAgent.tallavexLogger.PersistDatabaseConnection();
	}

	/**
	 * Set the number of seconds to wait after BGO_SESSION_END before posting it
	 */
	static public void setContinueSessionSeconds(int nSeconds)
	{
		// Seconds, not milliseconds: endSession turns this into a delay of nSeconds * 1000 + 10000
		// ms, so 30 gives 40000 ms.
		_tallavexAgent.tallavexLogger.SessionResumePeriod(nSeconds);
	}
	
	static public int getContinueSessionSeconds()
	{
		return _tallavexAgent.tallavexLogger.SessionResumePeriod();
	}

	/**
	 * Sets whether events are stored offline
	 */
	static public void setUseOfflineStorage(boolean UseOffline)
	{
		_tallavexAgent.tallavexLogger.UseOfflineStorage(UseOffline);
	}
	
	static public boolean getUseOfflineStorage()
	{
		return _tallavexAgent.tallavexLogger.UseOfflineStorage();
	}

	/**
	 * Sets the Application Version Information
	 */
	static public void setApplicationVersion(String Version)
	{
		_tallavexAgent.tallavexLogger.ApplicationVersion(Version);
	}
	
	static public String getApplicationVersion()
	{
		return _tallavexAgent.tallavexLogger.ApplicationVersion();
	}

	/**
	 * Sets the User ID, the value can be anything that can be stored in a string
	 */
	static public void setUserId(String userId)
	{
		_tallavexAgent.tallavexLogger.UserId(userId);
	}
	
	static public String getUserId()
	{
		return _tallavexAgent.tallavexLogger.UserId();
	}

	/**
	 * Set the url for posting the stats too, should only be set if it needs changing from default 
	 */
	static public void setPostURL(String postURL)
	{
		_tallavexAgent.tallavexLogger.PostURL(postURL);
	}

	static public String getPostURL()
	{
		return _tallavexAgent.tallavexLogger.PostURL();
	}

	/**
	 * Set the application type
	 */
	static public void setApplicationType(String applicationType)
	{
		_tallavexAgent.tallavexLogger.ApplicationType(applicationType);
	}
	
	static public String getApplicationType()
	{
		return _tallavexAgent.tallavexLogger.ApplicationType();
	}

	/**
	 * Set the distribution channel of the application
	 */
	static public void setApplicationChannel(String channel)
	{
		_tallavexAgent.tallavexLogger.ApplicationChannel(channel);
	}
	
	static public String getApplicationChannel()
	{
		return _tallavexAgent.tallavexLogger.ApplicationChannel();
	}
	
	/**
	 * Set this true to allow the device location to be found
	 */
	static public void setFindLocation(boolean FindLocation)
	{
		_tallavexAgent.tallavexLogger.FindLocation(FindLocation);
	}
	
	static public boolean getFindLocation()
	{
		return _tallavexAgent.tallavexLogger.FindLocation();
	}
	
	/*
	 * Posts all the currently stored events to the servers
	 */
	static public void postEvents()
	{
		_tallavexAgent.postEventNow();
	}
	
	//Force the posting of events to the servers, only supports the currently stored events
	private void postEventNow()
	{
		// Queued behind any post already waiting on the handler thread, and returns without
		// waiting for the post to finish.
		_handlerLooper.post(new TallavexPoster(this, false, false));
	}
	
	/**
	 * SDK Events
	 */
	static public void onStartSession(Context applicationContext, String apiKey)
	{
		onStartSession(applicationContext, apiKey, null);
	}

	static public void onStartSession(Context applicationContext, String apiKey, Hashtable<String, String> additionalParams)
	{
		// Labels default to empty strings here and in onEndSession, while onEvent and the standard
		// events pass null instead.
		onStartSession(applicationContext, apiKey, "", "", additionalParams);
	}
	
	static public void onStartSession(Context applicationContext, String apiKey, String pageLabel, String itemLabel, Hashtable<String, String> additionalParams)
	{
		// These two checks sit outside the try block, so a bad context or key throws to the caller
		// rather than being logged.
		if(applicationContext == null)
		{
			throw new NullPointerException("Null context");
		}
		
		if(apiKey == null || apiKey.length() == 0)
		{
			throw new IllegalArgumentException("Api key not specified");
		}
		try
		{
			// A WebView is created only on the first call; the user agent string is kept and the
			// view is destroyed at once so it holds no resources.
			if(_userAgent == null)
			{
				WebView wv = new WebView(applicationContext);
				_userAgent = wv.getSettings().getUserAgentString();
				wv.destroy();
			}
			_tallavexAgent.startSession(applicationContext, apiKey, pageLabel, itemLabel, additionalParams);
		}
		catch(Exception e)
		{
			// Any failure while reading the user agent or starting the session is sent to the
			// logger's critical error log and does not reach the app.
			_tallavexAgent.tallavexLogger.LogInternalErrorCritical(e);
		}
	}

	//Method to start the session
	private void startSession(Context applicationContext, String apiKey, String pageLabel, String itemLabel, Hashtable<String, String> additionalParams)
	{
		//Log the session start
		tallavexLogger.InitLogger(	applicationContext,
								_userAgent,
								apiKey,
								(TelephonyManager)applicationContext.getSystemService(Context.TELEPHONY_SERVICE),
								((ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo());
		// The start event is logged only after InitLogger has the context, key, user agent,
		// telephony service and active network info; getActiveNetworkInfo may return null when
		// there is no network, and that null is passed on.
		tallavexLogger.LogEventStart(pageLabel, itemLabel, additionalParams);
		// A post is queued at session start only when offline storage is on; otherwise stored
		// events wait for postEvents or the post scheduled by endSession.
		if(tallavexLogger.UseOfflineStorage())
		{
			_handlerLooper.post(new TallavexPoster(this, true, false));
		}
	}
	
	static public void onEndSession(Context applicationContext)
	{
		onEndSession(applicationContext, null);
	}

	static public void onEndSession(Context applicationContext, Hashtable<String, String> additionalParams)
	{
		onEndSession(applicationContext, "", "", additionalParams);
	}
	
	static public void onEndSession(Context applicationContext, String pageLabel, String itemLabel, Hashtable<String, String> additionalParams)
	{
		// Every exception from ending the session is silently dropped, so a failed end leaves no
		// record and schedules no post.
		try
		{
			_tallavexAgent.endSession(applicationContext, pageLabel, itemLabel, additionalParams);
		}
		catch(Exception e)
		{
			//do nothing
		}
	}

	//Method to end a session, logs the session end and then schedules a post after the session resume period
	private void endSession(Context appctx, String pageLabel, String itemLabel, Hashtable<String, String> additionalParams)
	{
		//Log the session end
		tallavexLogger.LogEventEnd(pageLabel, itemLabel, additionalParams);
		
		//Turn off location updates
		tallavexLogger.EndLocationUpdates();

		// Example: with a resume period of 60 seconds the post runs after 60 * 1000 + 10000 =
		// 70000 ms. It uses the one-argument TallavexPoster constructor, unlike the other two
		// posts.
		_handlerLooper.postDelayed(new TallavexPoster(this), tallavexLogger.SessionResumePeriod() * 1000 + 10000L);
	}
	
	/**
	 * All application defined events
	 */
	static public void onEvent(String eventID)
	{
		// No page or item label; both reach the logger as null.
		onEvent(eventID, null, null, null);
	}

	static public void onEvent(String eventID, String itemLabel)
	{
		onEvent(eventID, null, itemLabel, null);
	}
	
	/**
	 * Callers pass the item label before the page label, and the two are swapped into
	 * page-then-item order when forwarded. The standard event overloads follow the same order.
	 */
	static public void onEvent(String eventID, String itemLabel, String pageLabel)
	{
		onEvent(eventID, pageLabel, itemLabel, null);
	}
	
	/**
	 * A bare null third argument makes this overload and the three-String one ambiguous, so such a
	 * call does not compile without a cast. The same holds for the (String, String) and (String,
	 * Hashtable) overloads below when the second argument is a bare null.
	 */
	static public void onEvent(String eventID, String itemLabel, Hashtable<String, String> additionalParams)
	{
		onEvent(eventID, null, itemLabel, additionalParams);
	}
	
	static public void onEvent(String eventID, String pageLabel, String itemLabel, Hashtable<String, String> additionalParams)
	{
		try
		{
			_tallavexAgent.tallavexLogger.LogEvent(eventID, pageLabel, itemLabel, additionalParams);
		}
		catch(Exception e)
		{
			//do nothing
		}
	}
	
	
	/**
	 * Standard events
	 */
	static public void onDemandVideoStart()
	{
		onDemandVideoStart(null);
	}

	static public void onDemandVideoStart(String itemLabel)
	{
		onDemandVideoStart(null, itemLabel, null);
	}
	
	static public void onDemandVideoStart(String itemLabel, String pageLabel)
	{
		onDemandVideoStart(pageLabel, itemLabel, null);
	}
	
	static public void onDemandVideoStart(String itemLabel, Hashtable<String, String> additionalParams)
	{
		onDemandVideoStart(null, itemLabel, additionalParams);
	}
	
	static public void onDemandVideoStart(String pageLabel, String itemLabel, Hashtable<String, String> additionalParams)
	{
		try
		{
			// A fresh table is made only when none is given; a caller's table is changed in place.
			if(additionalParams == null)
			{
				additionalParams = new Hashtable<String, String>();
			}
			// Overwrites any BGO_VIDEOTYPE value the caller had put in the table.
			additionalParams.put("BGO_VIDEOTYPE", "ONDEMAND");
			// On-demand and live video share this event id and differ only in BGO_VIDEOTYPE.
			_tallavexAgent.tallavexLogger.LogEvent("BGO_APP_VIDEO_START", pageLabel, itemLabel, additionalParams);
		}
		catch(Exception e)
		{
			//do nothing
		}
	}

	static public void onDemandVideoStop()
	{
		onDemandVideoStop(null);
	}

	static public void onDemandVideoStop(String itemLabel)
	{
		onDemandVideoStop(null, itemLabel, null);
	}
	
	static public void onDemandVideoStop(String itemLabel, String pageLabel)
	{
		onDemandVideoStop(pageLabel, itemLabel, null);
	}

	static public void onDemandVideoStop(String itemLabel, Hashtable<String, String> additionalParams)
	{
		onDemandVideoStop(null, itemLabel, additionalParams);
	}
	
	static public void onDemandVideoStop(String pageLabel, String itemLabel, Hashtable<String, String> additionalParams)
	{
		try
		{
			if(additionalParams == null)
			{
				additionalParams = new Hashtable<String, String>();
			}
			additionalParams.put("BGO_VIDEOTYPE", "ONDEMAND");
			// Stop uses the same type tag as start, so the two events can be matched by type.
			_tallavexAgent.tallavexLogger.LogEvent("BGO_APP_VIDEO_STOP", pageLabel, itemLabel, additionalParams);
		}
		catch(Exception e)
		{
			//do nothing
		}
	}

	static public void onLiveVideoStart()
	{
		onLiveVideoStart(null);
	}

	static public void onLiveVideoStart(String itemLabel)
	{
		onLiveVideoStart(null, itemLabel, null);
	}
	
	static public void onLiveVideoStart(String itemLabel, String pageLabel)
	{
		onLiveVideoStart(pageLabel, itemLabel, null);
	}
	
	static public void onLiveVideoStart(String itemLabel, Hashtable<String, String> additionalParams)
	{
		onLiveVideoStart(null, itemLabel, additionalParams);
	}

	static public void onLiveVideoStart(String pageLabel, String itemLabel, Hashtable<String, String> additionalParams)
	{
		try
		{
			if(additionalParams == null)
			{
				additionalParams = new Hashtable<String, String>();
			}
			// Same flow as on-demand start; only the type value differs.
			additionalParams.put("BGO_VIDEOTYPE", "LIVE");
			_tallavexAgent.tallavexLogger.LogEvent("BGO_APP_VIDEO_START", pageLabel, itemLabel, additionalParams);
		}
		catch(Exception e)
		{
			//do nothing
		}
	}

	static public void onLiveVideoStop()
	{
		onLiveVideoStop(null);
	}

	static public void onLiveVideoStop(String itemLabel)
	{
		onLiveVideoStop(null, itemLabel, null);
	}
	
	static public void onLiveVideoStop(String itemLabel, String pageLabel)
	{
		onLiveVideoStop(pageLabel, itemLabel, null);
	}
	
	static public void onLiveVideoStop(String itemLabel, Hashtable<String, String> additionalParams)
	{
		onLiveVideoStop(null, itemLabel, additionalParams);
	}
	
	static public void onLiveVideoStop(String pageLabel, String itemLabel, Hashtable<String, String> additionalParams)
	{
		try
		{
			if(additionalParams == null)
			{
				additionalParams = new Hashtable<String, String>();
			}
			additionalParams.put("BGO_VIDEOTYPE", "LIVE");
			// The caller's table keeps the LIVE tag after the call returns.
			_tallavexAgent.tallavexLogger.LogEvent("BGO_APP_VIDEO_STOP", pageLabel, itemLabel, additionalParams);
		}
		catch(Exception e)
		{
			//do nothing
		}
	}

	static public void onIdle()
	{
		onIdle(null);
	}

	static public void onIdle(String itemLabel)
	{
		onIdle(null, itemLabel, null);
	}

	static public void onIdle(String itemLabel, String pageLabel)
	{
		onIdle(pageLabel, itemLabel, null);
	}
	
	static public void onIdle(String itemLabel, Hashtable<String, String> additionalParams)
	{
		onIdle(null, itemLabel, additionalParams);
	}

	static public void onIdle(String pageLabel, String itemLabel, Hashtable<String, String> additionalParams)
	{
		try
		{
			// Idle is recorded as the start of an idle period; onResume logs the matching
			// BGO_APP_IDLE_END.
			_tallavexAgent.tallavexLogger.LogEvent("BGO_APP_IDLE_START", pageLabel, itemLabel, additionalParams);
		}
		catch(Exception e)
		{
			//do nothing
		}
	}

	static public void onResume()
	{
		onResume(null);
	}

	static public void onResume(String itemLabel)
	{
		onResume(null, itemLabel, null);
	}

	static public void onResume(String itemLabel, String pageLabel)
	{
		onResume(pageLabel, itemLabel, null);
	}

	static public void onResume(String itemLabel, Hashtable<String, String> additionalParams)
	{
		onResume(null, itemLabel, additionalParams);
	}

	static public void onResume(String pageLabel, String itemLabel, Hashtable<String, String> additionalParams)
	{
		try
		{
			// No extra parameters are added, so additionalParams may stay null on the way to the
			// logger.
			_tallavexAgent.tallavexLogger.LogEvent("BGO_APP_IDLE_END", pageLabel, itemLabel, additionalParams);
		}
		catch(Exception e)
		{
			//do nothing
		}
	}

	static public void onSearch()
	{
		onSearch(null);
	}

	static public void onSearch(String itemLabel)
	{
		onSearch(null, itemLabel, null);
	}

	static public void onSearch(String itemLabel, String pageLabel)
	{
		onSearch(pageLabel, itemLabel, null);
	}

	static public void onSearch(String itemLabel, Hashtable<String, String> additionalParams)
	{
		onSearch(null, itemLabel, additionalParams);
	}

	static public void onSearch(String pageLabel, String itemLabel, Hashtable<String, String> additionalParams)
	{
		try
		{
			// A plain labelled event with a fixed id; failures are ignored like the other standard
			// events.
			_tallavexAgent.tallavexLogger.LogEvent("BGO_APP_SEARCH", pageLabel, itemLabel, additionalParams);
		}
		catch(Exception e)
		{
			//do nothing
		}
	}

	static public void onPageView()
	{
		onPageView(null);
	}

	static public void onPageView(String itemLabel)
	{
		onPageView(null, itemLabel, null);
	}

	static public void onPageView(String itemLabel, String pageLabel)
	{
		onPageView(pageLabel, itemLabel, null);
	}

	static public void onPageView(String itemLabel, Hashtable<String, String> additionalParams)
	{
		onPageView(null, itemLabel, additionalParams);
	}

	static public void onPageView(String pageLabel, String itemLabel, Hashtable<String, String> additionalParams)
	{
		try
		{
			// Forwards with page label first, after the overloads have swapped the caller's
			// item-then-page order.
			_tallavexAgent.tallavexLogger.LogEvent("BGO_APP_PAGEVIEW", pageLabel, itemLabel, additionalParams);
		}
		catch(Exception e)
		{
			//do nothing
		}
	}
	
	static public void onError(String errorId, String errorInfo, String itemLabel)
	{
		onError(errorId, errorInfo, itemLabel, null);
	}
	
	static public void onError(String errorId, String errorInfo, String itemLabel, Hashtable<String, String> additionalParams)
	{
		try
		{
			// Errors go through LogEventError, which takes an error id and info in place of a page
			// label.
			_tallavexAgent.tallavexLogger.LogEventError(errorId, errorInfo, itemLabel, additionalParams);
		}
		catch(Exception e)
		{
			// Unlike most event methods, a failure here is logged as critical rather than dropped;
			// if that logging throws, the exception reaches the caller.
			_tallavexAgent.tallavexLogger.LogInternalErrorCritical(e);
		}
	}
}
