/*
 * Holds one event's fields and turns them into the JSON object that is posted. Fields are filled
 * either through the setters, which share each field's name with its getter, or all at once
 * through the full constructor. GetEventDetails then writes each field under a fixed key. It
 * formats the two times on different clocks and maps the two connection ints to names through
 * TallavexStatic. The parameter list is created on first read, so the output always has an
 * "EventParameters" array.
 */
package com.tallavex.android;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One logged event, as stored in the database or held in memory, and as posted in the "Events"
 * array.
 */
public class TallavexEvent {

	private int _profileId;
	private int _eventId;
	private String _eventName;
	private String _eventDetail;
	private String _eventValue;
	private String _errorId;
	private Date _eventTime;
	private Date _eventLocalTime;
	private int _connectionType;
	private int _operatorConnectionType;
	private int _errorLevel;
	private ArrayList<BasicNameValuePair> _eventParameters;

	//Setters/getters
	public void ProfileId(int profileId) { _profileId = profileId; }
	public void EventId(int eventId) { _eventId = eventId; }
	public int EventId() { return _eventId; }
	public void EventName(String eventName) { _eventName = eventName; }
	public void EventDetail(String eventDetail) { _eventDetail = eventDetail; }
	public void EventValue(String eventValue) { _eventValue = eventValue; }
	public void ErrorId(String errorId) { _errorId = errorId; }
	public void EventTime(Date eventTime) { _eventTime = eventTime; }
	public void EventLocalTime(Date eventLocalTime) { _eventLocalTime = eventLocalTime; }
	public void ConnectionType(int connectionType) { _connectionType = connectionType; }
	public void OperatorConnectionType(int operatorConnectionType) { _operatorConnectionType = operatorConnectionType; }
	public void ErrorLevel(int errorLevel) { _errorLevel = errorLevel; }
	/**
	 * Stores the caller's list itself, unlike the constructor, so later changes to that list show
	 * in the event.
	 */
	public void EventParameters(ArrayList<BasicNameValuePair> eventParameters) { _eventParameters = eventParameters; }

	/**
	 * The parameters, created empty when there are none.
	 */
	public ArrayList<BasicNameValuePair> EventParameters() {
		// The new list is kept in the field, so pairs added to the returned list become part of
		// the event.
		if (_eventParameters == null) {
			_eventParameters = new ArrayList<BasicNameValuePair>();
		}
		return _eventParameters;
	}

	//Constructor
	public TallavexEvent() {
	}

	//Constructor
	public TallavexEvent(int eventId, int connectionType, int operatorConnectionType, int errorLevel, String eventName, String eventDetail, String eventValue, String errorId, Date eventTime, Date eventLocalTime, List<BasicNameValuePair> eventParameters) {
		_eventId = eventId;
		_connectionType = connectionType;
		_operatorConnectionType = operatorConnectionType;
		_errorLevel = errorLevel;
		_eventName = eventName;
		_eventDetail = eventDetail;
		_eventValue = eventValue;
		_errorId = errorId;
		_eventTime = eventTime;
		_eventLocalTime = eventLocalTime;
		// The constructor copies the given list, so later changes to the caller's list do not
		// reach the event; null leaves the field null until EventParameters() creates it.
		if (eventParameters != null) {
			_eventParameters = new ArrayList<BasicNameValuePair>(eventParameters);
		}
	}

	//Returns the event as posted
	public JSONObject GetEventDetails() {
		JSONObject returnValue = new JSONObject();

		// If any put or format step throws, the keys already put are kept, later keys are left
		// out, and the partial object is still returned.
		try {
			returnValue.put("EventId", _eventId);
			returnValue.put("EventName", _eventName);
			returnValue.put("EventDetail", _eventDetail);
			returnValue.put("EventValue", _eventValue);
			returnValue.put("ErrorId", _errorId);
			returnValue.put("ErrorLevel", _errorLevel);
			// The event time is on the UTC clock, the local time on the device's.
			returnValue.put("EventTime", TallavexStatic.FormatDate(_eventTime, TimeZone.getTimeZone("UTC")));
			returnValue.put("EventLocalTime", TallavexStatic.FormatDate(_eventLocalTime, TimeZone.getDefault()));
			// A ConnectivityManager type is sent by name, e.g. TYPE_WIFI as "WIFI", -1 as "NONE",
			// and any unlisted value as "UNKNOWN".
			returnValue.put("ConnectionType", TallavexStatic.ConnectionType(_connectionType));
			returnValue.put("OperatorConnectionType", TallavexStatic.OperatorConnectionType(_operatorConnectionType));

			JSONArray parameters = new JSONArray();
			// Reads through EventParameters() rather than the field, so an event without
			// parameters yields an empty array instead of failing on null.
			for (BasicNameValuePair parameter : EventParameters()) {
				JSONObject pair = new JSONObject();
				pair.put("Name", parameter.getName());
				pair.put("Value", parameter.getValue());
				parameters.put(pair);
			}
			returnValue.put("EventParameters", parameters);
		} catch (Exception e) {
		}

		return returnValue;
	}
}
