/*
 * Static front end over TallavexAgent. Activities start and bind the analytics service through it,
 * and event and page-view calls go straight to the agent. The overloads that take section,
 * subsection, page and type put those values into a parameter table, and getTallavexSection maps
 * the subsection to the agent's section names first.
 */
package com.cynovan.cnnmoney.analytics;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.tallavex.android.TallavexAgent;

import java.util.Hashtable;

public class TallavexHelper {

	/**
	 * A separate connection from the service's own, so stopTallavex here only unbinds bindings made
	 * through this helper.
	 */
	private static TallavexServiceConnection conn = new TallavexServiceConnection();
	/**
	 * Follows the same start-then-bind steps as the service's own startTallavex, but uses this
	 * helper's connection.
	 */
	public static void startTallavex(Activity activity) {
		Intent intent = new Intent(activity, TallavexAnalyticsService.class);
		activity.startService(intent);
		activity.bindService(intent, conn, Context.BIND_AUTO_CREATE); 
	} 
	
	/**
	 * Pair this with an earlier startTallavex made through this helper, because it unbinds only
	 * this helper's connection.
	 */
	public static void stopTallavex(Activity activity) {
		activity.unbindService(conn);
	}
	
	public static void onEvent(String eventGroup, String eventName, String eventValue) { 
		TallavexAgent.onEvent(eventGroup,  eventName, eventValue);
	}
	
	public static void onEvent(String eventGroup, String eventName, String eventValue,
			String section, String subsection, String page, String type) {	
		TallavexAgent.onEvent(eventGroup, eventName, eventValue, getBaseParams(section, subsection, page, type));
	}
	
	public static void onPageView(String viewGroup, String viewName) {
		TallavexAgent.onPageView(viewGroup, viewName);
	}
	
	public static void onPageView(String viewGroup, String viewName,
			String section, String subsection, String page, String type) {
			TallavexAgent.onPageView(viewGroup, viewName, getBaseParams(section, subsection, page, type));
	}
	
	/**
	 * Each argument that is null is left out, so with all four null the table is empty. Hashtable
	 * does not accept null values, which is why each one is checked.
	 */
	private static Hashtable<String, String> getBaseParams(String section, String subsection, String page, String type) {
		Hashtable<String, String> params = new Hashtable<String, String>();
		if (section != null)
			params.put("bgo_section", section);
		if (subsection != null) 
			params.put("bgo_subsection", getTallavexSection(subsection));
		if (page != null) 
			params.put("bgo_custom1", page);
		if (type != null)
			params.put("bgo_custom2", type);
		
		return params;
	}
	
	/**
	 * Lowercases the name and turns underscores into spaces before matching. For example,
	 * "Personal_Finance" becomes "personal finance", which maps to "News_Personal_Finances". A
	 * name that matches nothing is returned in that normalized form, so "Markets" gives "markets".
	 * A null argument throws NullPointerException.
	 */
	public static String getTallavexSection(String section) {
		section = section.toLowerCase().replace("_", " ");
		
		if ("business".equals(section)) {
			section = "News_Business_News";
		} else if ("technology".equals(section)) {
			section = "News_Technology";
		} else if ("personal finance".equals(section)) {
			section = "News_Personal_Finances";
		} else if ("small business".equals(section)) {
			section = "News_Small_Business";
		} else if ("term sheet".equals(section)) {
			section = "News_Term_Sheet";
		} else if ("fortune".equals(section)) {
			section = "News_Fortune";
		}  else if ("money magazine".equals(section) || "money".equals(section)) {
			section = "News_Money";
		} else if ("economy".equals(section)) {
			section = "News_Economy";
		}
		
		return section;
	}
	
	private final static class TallavexServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			
		}
		
	}
}
