/*
 * Stores analytics profiles, events and event parameters in a local SQLite database so they can be
 * read back for posting, then marked as posted and deleted. LogProfile inserts a profile row and
 * keeps its row id in _profileId; LogEvent stamps that id on each event row and writes the event's
 * name/value pairs to a third table keyed by the new event id. GetProfilesForPost and
 * GetEventsForPost rebuild TallavexProfile and TallavexEvent objects from those rows,
 * UpdateEventsPosted flags a profile and its events as posted, and DeleteEventsPosted removes the
 * flagged rows. Each public operation calls OpenDatabase on entry, sets its own busy flag while it
 * works, and calls CloseDatabase afterwards unless PersistDatabaseConnection is true.
 */
package com.tallavex.android;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * Schema version 1 is passed to SQLiteOpenHelper, but tables are created in onOpen rather than
 * onCreate, so they are checked and created each time the file is opened.
 */
public class TallavexDatabaseStorage extends SQLiteOpenHelper
{
	/**
	 * Handle shared by every operation. onOpen and OpenDatabase set it, and CloseDatabase sets it
	 * back to null.
	 */
	private SQLiteDatabase _database;
	/**
	 * The three statements are compiled against the handle that OpenDatabase just opened and are
	 * reused for every insert until the next open.
	 */
	private SQLiteStatement _insertProfileStatement;
	private SQLiteStatement _insertEventStatement;
	private SQLiteStatement _insertEventParameterStatement;
	/**
	 * When true, operations leave the connection open after they finish. OpenDatabase also reads
	 * this flag when _database is null.
	 */
	private boolean _persistDatabaseConnection;
	/**
	 * Row id of the last profile inserted by LogProfile in this instance, and 0 before that.
	 * LogEvent binds it, UpdateProfileLocation updates that row, and GetProfilesForPost can
	 * exclude it.
	 */
	private int _profileId;
	
	/**
	 * Busy flags, one per operation. Each is true only while its operation runs, and CloseDatabase
	 * closes the handle only when all of them are false.
	 */
	private boolean _openLogProfile = false;
	private boolean _openUpdateProfileLocation = false;
	private boolean _openLogEvent = false;
	private boolean _openProfilesForPost = false;
	private boolean _openEventsForPost = false;
	private boolean _openEventsPosted = false;
	private boolean _openDeleteEventsPosted = false;
	
	public int ProfileId()
	{
		return _profileId;
	}
	
	public boolean PersistDatabaseConnection()
	{
		return _persistDatabaseConnection;
	}
	
	public void PersistDatabaseConnection(boolean persistDatabaseConnection)
	{
		_persistDatabaseConnection = persistDatabaseConnection;
	}
	
	/**
	 * Every table name has the suffix "_1". DropTables matches any table whose name starts with
	 * "InApp", so it drops tables with other suffixes as well.
	 */
	private String ProfileTableName()
	{
		return "InAppProfiles_" + Integer.toString(1);
	}
	
	private String EventTableName()
	{
		return "InAppEvents_" + Integer.toString(1);
	}
	
	private String EventParameterTableName()
	{
		return "InAppEventParameters_" + Integer.toString(1);
	}
	
	/**
	 * IF NOT EXISTS lets this run on every open without touching existing data. VACUUM then
	 * rebuilds the database file each time.
	 */
	private void CreateTables()
	{
		// _id is an INTEGER PRIMARY KEY, so it is the SQLite rowid, which is the value
		// executeInsert returns. profilePosted starts at 0 and UpdateEventsPosted sets it to 1.
		_database.execSQL("CREATE TABLE IF NOT EXISTS [$TABLENAME] (_id INTEGER PRIMARY KEY, sdkType INTEGER, sdkVersion TEXT, applicationId TEXT, applicationType TEXT, applicationChannel TEXT, applicationVersion TEXT, userId TEXT, sessionRestartTime INTEGER, connectionType INTEGER, isRoaming BOOLEAN, locationSource TEXT, locationAltitude NUMERIC, locationLatitude NUMERIC, locationLongitude NUMERIC, locationAccuracy NUMERIC, operator TEXT, operatorName TEXT, operatorCountryIso TEXT, simOperator TEXT, brand TEXT, device TEXT, model TEXT, product TEXT, version TEXT, buildId TEXT, operatorConnectionType INTEGER, profilePosted BOOLEAN)".replace("$TABLENAME", ProfileTableName()));
		// eventTime and eventLocalTime receive epoch milliseconds as integers from LogEvent.
		// eventPosted is 0 until UpdateEventsPosted sets it to 1.
		_database.execSQL("CREATE TABLE IF NOT EXISTS [$TABLENAME] (_id INTEGER PRIMARY KEY, profileId INTEGER, eventName TEXT, eventDetail TEXT, eventValue TEXT, errorId TEXT, eventTime DATETIME, eventLocalTime, DATETIME, connectionType INTEGER, operatorConnectionType INTEGER, errorLevel INTEGER, locationLatitude NUMERIC, locationLongitude NUMERIC, locationAccuracy NUMERIC, eventPosted BOOLEAN)".replace("$TABLENAME", EventTableName()));
		// eventId holds the _id of the owning event row. eventName and eventValue hold one
		// parameter's name and value.
		_database.execSQL("CREATE TABLE IF NOT EXISTS [$TABLENAME] (_id INTEGER PRIMARY KEY, eventId INTEGER, eventName TEXT, eventValue TEXT)".replace("$TABLENAME", EventParameterTableName()));
		CompactDatabase();
	}
	
	/**
	 * Drops every table whose name starts with "InApp" and then recreates the current tables. Any
	 * exception is swallowed after the cursor is closed, and in that case CreateTables is not
	 * reached.
	 */
	private void DropTables()
	{
		Cursor databaseTables = _database.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name LIKE 'InApp%'", null);
		
		try
		{
			if (databaseTables != null)
			{
				if (databaseTables.moveToFirst())
				{
					do
					{
						String tableName = databaseTables.getString(0);
						_database.execSQL("DROP TABLE IF EXISTS [" + tableName + "]");
					} while (databaseTables.moveToNext());
				}
				
				// The cursor is closed before CreateTables runs.
				databaseTables.close();
			}
			
			CreateTables();
		}
		catch (Exception ex)
		{
			if (databaseTables != null  && databaseTables.isClosed() == false)
			{
				databaseTables.close();
			}
		}
	}
	
	private void CompactDatabase()
	{
		_database.execSQL("VACUUM;");
	}
	
	/**
	 * _database is null at this point and _persistDatabaseConnection still has its default of
	 * false, so OpenDatabase opens the file. That makes getWritableDatabase call onOpen, which
	 * creates the tables, and then the insert statements are compiled. The connection stays open
	 * after construction.
	 */
	TallavexDatabaseStorage(Context context)
	{
		super(context, "TallavexAnalytics.db", null, 1);
		OpenDatabase(true);
	}

	/**
	 * getWritableDatabase calls this each time it opens the file. Setting _database here is needed
	 * because CreateTables works through that field before OpenDatabase assigns it.
	 */
	@Override
	public void onOpen(SQLiteDatabase db)
	{
		_database = db;
		CreateTables();
	}
	
	/**
	 * Left empty because onOpen creates the tables on every open.
	 */
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		
	}
	
	/**
	 * On a version change, all InApp tables are dropped and recreated. The connection is opened
	 * and closed around that work unless the connection is being persisted.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		if (_persistDatabaseConnection == false)
			OpenDatabase();
		DropTables();
		if (_persistDatabaseConnection == false)
			CloseDatabase();
	}
	
	private void OpenDatabase()
	{
		OpenDatabase(false);
	}
	
	/**
	 * Decides whether to open. If a handle exists, it opens when forced or when the handle is
	 * closed. If the handle is null, it opens only when the connection is not persisted. For
	 * example, with _database null and persist true, nothing is opened, and _database and the
	 * statements keep their current values.
	 */
	private void OpenDatabase(boolean forceOpen)
	{
		boolean openDb = false;
		
		if (_database != null)
		{
			if (forceOpen || _database.isOpen() == false)
			{
				openDb = true;
			}
		}
		else
		{
			if (!_persistDatabaseConnection)
			{
				openDb = true;
			}
		}
		
		if (openDb)
		{
			// getWritableDatabase calls onOpen first, which already sets _database and creates the
			// tables. This assignment stores the handle returned to the caller.
			_database = getWritableDatabase();
			
			// The statements are recompiled on each open because the previous ones were compiled
			// on the earlier handle. The 27 columns listed here match bind indices 1 to 27 in
			// LogProfile.
			_insertProfileStatement = _database.compileStatement("INSERT INTO [$TABLENAME] ('sdkType', 'sdkVersion', 'applicationId', 'applicationType', 'applicationChannel', 'applicationVersion', 'userId', 'sessionRestartTime', 'connectionType', 'isRoaming', 'locationSource', 'locationAltitude', 'locationLatitude', 'locationLongitude', 'locationAccuracy', 'operator', 'operatorName', 'operatorCountryIso', 'simOperator', 'brand', 'device', 'model', 'product', 'version', 'buildId', 'operatorConnectionType', 'profilePosted') VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)".replace("$TABLENAME", ProfileTableName()));
			// The 11 placeholders match LogEvent's bind indices, with profileId at index 1 and
			// eventPosted at index 11.
			_insertEventStatement = _database.compileStatement("INSERT INTO [$TABLENAME] ('profileId', 'eventName', 'eventDetail', 'eventValue', 'errorId', 'eventTime', 'eventLocalTime', 'connectionType', 'operatorConnectionType', 'errorLevel', 'eventPosted')VALUES(?,?,?,?,?,?,?,?,?,?,?)".replace("$TABLENAME", EventTableName()));
			_insertEventParameterStatement = _database.compileStatement("INSERT INTO [$TABLENAME] ('eventId', 'eventName', 'eventValue') VALUES (?,?,?)".replace("$TABLENAME", EventParameterTableName()));
		}
	}
	
	/**
	 * The handle is closed only when no busy flag is set. In every case _database is cleared, so
	 * the next OpenDatabase with persistence off opens the file again.
	 */
	public void CloseDatabase()
	{
		if (_database != null)
		{
			if (_database.isOpen())
			{
				if (!_openLogProfile
					&& !_openUpdateProfileLocation
					&& !_openLogEvent
					&& !_openProfilesForPost
					&& !_openEventsForPost
					&& !_openEventsPosted
					&& !_openDeleteEventsPosted)
				{
					_database.close();
				}
			} 
			_database = null;
		}
	}
	
	/**
	 * Most optional strings are replaced with empty strings because SQLiteStatement.bindString
	 * throws on null. The inserted row's id becomes the current profile for later events and
	 * location updates.
	 */
	public void LogProfile(int sdkType, String sdkVersion, String applicationId, String applicationType, String applicationChannel, String applicationVersion, String userId, int sessionRestartTime, int connectionType, boolean isRoaming, String locationSource, double locationAltitude, double locationLatitude, double locationLongitude, float locationAccuracy, String operator, String operatorName, String operatorCountryIso, String simOperator, String brand, String device, String model, String product, String version, String buildId, int operatorConnectionType)
	{
		applicationId = (applicationId == null ? "" : applicationId);
		applicationType = (applicationType == null ? "" : applicationType);
		applicationChannel = (applicationChannel == null ? "" : applicationChannel);
		applicationVersion = (applicationVersion == null ? "" : applicationVersion);
		userId = (userId == null ? "" : userId);
		locationSource = (locationSource == null ? "" : locationSource);
		operator = (operator == null ? "" : operator);
		operatorName = (operatorName == null ? "" : operatorName);
		operatorCountryIso = (operatorCountryIso == null ? "" : operatorCountryIso);
		simOperator = (simOperator == null ? "" : simOperator);
		brand = (brand == null ? "" : brand);
		device = (device == null ? "" : device);
		model = (model == null ? "" : model);
		product = (product == null ? "" : product);
		version = (version == null ? "" : version);
		buildId = (buildId == null ? "" : buildId);
		
		OpenDatabase();
		
		_openLogProfile = true;
		
		// Clears values left by the previous insert, because the compiled statement is reused.
		_insertProfileStatement.clearBindings();
		_insertProfileStatement.bindLong(1, sdkType);
		_insertProfileStatement.bindString(2, sdkVersion);
		_insertProfileStatement.bindString(3, applicationId);
		_insertProfileStatement.bindString(4, applicationType);
		_insertProfileStatement.bindString(5, applicationChannel);
		_insertProfileStatement.bindString(6, applicationVersion);
		_insertProfileStatement.bindString(7, userId);
		_insertProfileStatement.bindLong(8, sessionRestartTime);
		_insertProfileStatement.bindLong(9, connectionType);
		// Booleans are stored as 1 or 0. GetProfilesForPost reads them back with getInt(...) != 0.
		_insertProfileStatement.bindLong(10, isRoaming ? 1 : 0);
		_insertProfileStatement.bindString(11, locationSource);
		_insertProfileStatement.bindDouble(12, locationAltitude);
		_insertProfileStatement.bindDouble(13, locationLatitude);
		_insertProfileStatement.bindDouble(14, locationLongitude);
		_insertProfileStatement.bindDouble(15, locationAccuracy);
		_insertProfileStatement.bindString(16, operator);
		_insertProfileStatement.bindString(17, operatorName);
		_insertProfileStatement.bindString(18, operatorCountryIso);
		_insertProfileStatement.bindString(19, simOperator);
		_insertProfileStatement.bindString(20, brand);
		_insertProfileStatement.bindString(21, device);
		_insertProfileStatement.bindString(22, model);
		_insertProfileStatement.bindString(23, product);
		_insertProfileStatement.bindString(24, version);
		_insertProfileStatement.bindString(25, buildId);
		_insertProfileStatement.bindLong(26, operatorConnectionType);
		// New profiles start as not posted.
		_insertProfileStatement.bindLong(27, 0);
		
		// executeInsert returns the new rowid, which equals _id, and it is narrowed to int. From
		// now on LogEvent, UpdateProfileLocation and GetProfilesForPost(true) use this id.
		_profileId = (int)_insertProfileStatement.executeInsert();
		
		_openLogProfile = false;
		
		if (PersistDatabaseConnection() == false)
			CloseDatabase();
	}
	
	/**
	 * Updates the location columns of the current profile only. If no profile has been logged,
	 * _profileId is 0, and the WHERE clause matches no row inserted by LogProfile, so nothing
	 * changes. The parameter order here is latitude, longitude, altitude, accuracy, which differs
	 * from LogProfile's altitude, latitude, longitude.
	 */
	public void UpdateProfileLocation(double locationLatitude, double locationLongitude, double locationAltitude, float locationAccuracy)
	{
		OpenDatabase();
		
		_openUpdateProfileLocation = true;
		
		// The numbers are written into the SQL text as literals. For example, a latitude of 51.5
		// becomes "locationLatitude = 51.5". The profile id is appended after the WHERE clause.
		_database.execSQL("UPDATE [$TABLENAME] SET locationLatitude = $PARAMETER1, locationLongitude = $PARAMETER2, locationAltitude = $PARAMETER3, locationAccuracy = $PARAMETER4 WHERE _id = ".replace("$PARAMETER1", Double.toString(locationLatitude)).replace("$PARAMETER2", Double.toString(locationLongitude)).replace("$PARAMETER3", Double.toString(locationAltitude)).replace("$PARAMETER4", Double.toString(locationAccuracy)).replace("$TABLENAME", ProfileTableName()) + Integer.toString(_profileId));
		
		_openUpdateProfileLocation = false;
		
		if (PersistDatabaseConnection() == false)
			CloseDatabase();
	}
	
	/**
	 * Inserts one event for the current profile, then its parameters, and returns the new event
	 * row id. eventTime and eventLocalTime must be non-null, since getTime is called on both.
	 */
	public int LogEvent(int connectionType, int operatorConnectionType, int errorLevel, String eventName, String eventDetail, String eventValue, String errorId, Date eventTime, Date eventLocalTime, List<BasicNameValuePair> eventParameters)
	{
		eventName = (eventName == null ? "" : eventName);
		eventDetail = (eventDetail == null ? "" : eventDetail);
		eventValue = (eventValue == null ? "" : eventValue);
		errorId = (errorId == null ? "" : errorId);
		
		OpenDatabase();
		
		_openLogEvent = true;
		
		_insertEventStatement.clearBindings();
		_insertEventStatement.bindLong(1, _profileId);
		_insertEventStatement.bindString(2, eventName);
		_insertEventStatement.bindString(3, eventDetail);
		_insertEventStatement.bindString(4, eventValue);
		_insertEventStatement.bindString(5, errorId);
		// Times are stored as milliseconds since the epoch. For example, a Date of one second past
		// the epoch is stored as 1000.
		_insertEventStatement.bindLong(6, eventTime.getTime());
		_insertEventStatement.bindLong(7, eventLocalTime.getTime());
		_insertEventStatement.bindLong(8, connectionType);
		_insertEventStatement.bindLong(9, operatorConnectionType);
		_insertEventStatement.bindLong(10, errorLevel);
		_insertEventStatement.bindLong(11, 0);
		
		int eventId = (int)_insertEventStatement.executeInsert();
		
		// The parameters are written after the event insert so each parameter row can carry the
		// new event id.
		LogEventParameter(eventId, eventParameters);
		
		_openLogEvent = false;
		
		if (PersistDatabaseConnection() == false)
			CloseDatabase();
		
		return eventId;
	}
	
	/**
	 * A null list writes nothing. Each pair becomes one row, so duplicate names are stored as
	 * separate rows. The caller must already have opened the database, since this uses the
	 * compiled statement without opening.
	 */
	private void LogEventParameter(int eventId, List<BasicNameValuePair> eventParameters)
	{
		if (eventParameters != null)
		{
			Iterator<BasicNameValuePair> eventParameterIterator = eventParameters.iterator();
			while (eventParameterIterator.hasNext())
			{
				_insertEventParameterStatement.clearBindings();
				
				BasicNameValuePair eventParameter = eventParameterIterator.next();
				
				String eventParameterName = eventParameter.getName();
				String eventParameterValue = eventParameter.getValue();
				
				// Null names or values are stored as empty strings, because bindString rejects
				// null.
				eventParameterName = (eventParameterName == null ? "" : eventParameterName);
				eventParameterValue = (eventParameterValue == null ? "" : eventParameterValue);
				
				_insertEventParameterStatement.bindLong(1, eventId);
				_insertEventParameterStatement.bindString(2, eventParameterName);
				_insertEventParameterStatement.bindString(3, eventParameterValue);
				
				_insertEventParameterStatement.executeInsert();
			}
		}
	}
	
	/**
	 * Returns every profile row except one id, whether or not it has been posted. With
	 * notCurrentProfile true, the current profile is excluded. With false, the excluded id is 0,
	 * which matches no inserted row, so all profiles are returned. On an exception the cursor is
	 * closed and whatever was collected is returned.
	 */
	public List<TallavexProfile> GetProfilesForPost(boolean notCurrentProfile)
	{
		List<TallavexProfile> returnValue = new ArrayList<TallavexProfile>();
		Cursor profiles = null;
		
		try
		{
			int notProfileId;
			
			if (notCurrentProfile)
			{
				notProfileId = _profileId;
			}
			else
			{
				notProfileId = 0;
			}
			
			OpenDatabase();
			
			_openProfilesForPost = true;
			
			profiles = _database.rawQuery("SELECT _id as profileId, sdkType, sdkVersion, applicationId, applicationType, applicationChannel, applicationVersion, userId, sessionRestartTime, connectionType, isRoaming, locationSource, locationAltitude, locationLatitude, locationLongitude, locationAccuracy, operator, operatorName, operatorCountryIso, simOperator, brand, device, model, product, version, buildId, operatorConnectionType FROM [$TABLENAME] WHERE _id != ?".replace("$TABLENAME", ProfileTableName()), new String[] { Integer.toString(notProfileId) });
			
			if (profiles != null)
			{
				if (profiles.moveToFirst())
				{
					// Column indexes are looked up once, before the loop, and reused for every
					// row. The _id column is read through its alias profileId.
					int profileId = profiles.getColumnIndex("profileId");
					int sdkType = profiles.getColumnIndex("sdkType");
					int sdkVersion = profiles.getColumnIndex("sdkVersion");
					int applicationId = profiles.getColumnIndex("applicationId");
					int applicationType = profiles.getColumnIndex("applicationType");
					int applicationChannel = profiles.getColumnIndex("applicationChannel");
					int applicationVersion = profiles.getColumnIndex("applicationVersion");
					int userId = profiles.getColumnIndex("userId");
					int sessionRestartTime = profiles.getColumnIndex("sessionRestartTime");
					int connectionType = profiles.getColumnIndex("connectionType");
					int isRoaming = profiles.getColumnIndex("isRoaming");
					int locationSource = profiles.getColumnIndex("locationSource");
					int locationAltitude = profiles.getColumnIndex("locationAltitude");
					int locationLatitude = profiles.getColumnIndex("locationLatitude");
					int locationLongitude = profiles.getColumnIndex("locationLongitude");
					int locationAccuracy = profiles.getColumnIndex("locationAccuracy");
					int operator = profiles.getColumnIndex("operator");
					int operatorName = profiles.getColumnIndex("operatorName");
					int operatorCountryIso = profiles.getColumnIndex("operatorCountryIso");
					int simOperator = profiles.getColumnIndex("simOperator");
					int brand = profiles.getColumnIndex("brand");
					int device = profiles.getColumnIndex("device");
					int model = profiles.getColumnIndex("model");
					int product = profiles.getColumnIndex("product");
					int version = profiles.getColumnIndex("version");
					int buildId = profiles.getColumnIndex("buildId");
					int operatorConnectionType = profiles.getColumnIndex("operatorConnectionType");
					
					do
					{
						TallavexProfile tallavexProfile = new TallavexProfile();
						tallavexProfile.ProfileId(profiles.getInt(profileId));
						tallavexProfile.SdkType(profiles.getInt(sdkType));
						tallavexProfile.SdkVersion(profiles.getString(sdkVersion));
						tallavexProfile.ApplicationId(profiles.getString(applicationId));
						tallavexProfile.ApplicationType(profiles.getString(applicationType));
						tallavexProfile.ApplicationChannel(profiles.getString(applicationChannel));
						tallavexProfile.ApplicationVersion(profiles.getString(applicationVersion));
						tallavexProfile.UserId(profiles.getString(userId));
						tallavexProfile.SessionRestartTime(profiles.getInt(sessionRestartTime));
						tallavexProfile.ConnectionType(profiles.getInt(connectionType));
						tallavexProfile.IsRoaming(profiles.getInt(isRoaming) != 0);
						tallavexProfile.LocationSource(profiles.getString(locationSource));
						tallavexProfile.LocationAltitude(profiles.getDouble(locationAltitude));
						tallavexProfile.LocationLatitude(profiles.getDouble(locationLatitude));
						tallavexProfile.LocationLongitude(profiles.getDouble(locationLongitude));
						// Accuracy is written with bindDouble from a float and read back with
						// getFloat.
						tallavexProfile.LocationAccuracy(profiles.getFloat(locationAccuracy));
						tallavexProfile.Operator(profiles.getString(operator));
						tallavexProfile.OperatorName(profiles.getString(operatorName));
						tallavexProfile.OperatorCountryIso(profiles.getString(operatorCountryIso));
						tallavexProfile.SimOperator(profiles.getString(simOperator));
						tallavexProfile.Brand(profiles.getString(brand));
						tallavexProfile.Device(profiles.getString(device));
						tallavexProfile.Model(profiles.getString(model));
						tallavexProfile.Product(profiles.getString(product));
						tallavexProfile.Version(profiles.getString(version));
						tallavexProfile.BuildId(profiles.getString(buildId));
						tallavexProfile.OperatorConnectionType(profiles.getInt(operatorConnectionType));
						
						returnValue.add(tallavexProfile);
					} while (profiles.moveToNext());
				}
				
				profiles.close();
			}
			
			_openProfilesForPost = false;
			
			if (PersistDatabaseConnection() == false)
				CloseDatabase();
		}
		catch (Exception ex)
		{
			if (profiles != null  && profiles.isClosed() == false)
			{
				profiles.close();
			}
		}
		
		return returnValue;
	}
	
	/**
	 * Returns the unposted events of one profile, each with its parameters loaded by a separate
	 * query. The finally block clears the busy flag and closes the connection on both the normal
	 * and the exception path.
	 */
	public ArrayList<TallavexEvent> GetEventsForPost(int profileId)
	{
		Cursor events = null;
		Cursor eventParameters = null;
		ArrayList<TallavexEvent> returnValue = new ArrayList<TallavexEvent>();
		
		try
		{
			OpenDatabase();
			
			_openEventsForPost = true;
			
			events = _database.rawQuery("SELECT _id as eventId, profileId, eventName, eventDetail, eventValue, errorId, eventTime, eventLocalTime, connectionType, operatorConnectionType, errorLevel FROM [$TABLENAME] WHERE eventPosted = 0 AND profileId = ?".replace("$TABLENAME", EventTableName()), new String[] { Integer.toString(profileId) });
			
			if (events != null)
			{
				if (events.moveToFirst())
				{
					int returnValueProfileId = events.getColumnIndex("profileId");
					int returnValueEventId = events.getColumnIndex("eventId");
					int returnValueEventName = events.getColumnIndex("eventName");
					int returnValueEventDetail = events.getColumnIndex("eventDetail");
					int returnValueEventValue = events.getColumnIndex("eventValue");
					int returnValueErrorId = events.getColumnIndex("errorId");
					int returnValueEventTime = events.getColumnIndex("eventTime");
					int returnValueEventLocalTime = events.getColumnIndex("eventLocalTime");
					int returnValueConnectionType = events.getColumnIndex("connectionType");
					int returnValueOperatorConnectionType = events.getColumnIndex("operatorConnectionType");
					int returnValueErrorLevel = events.getColumnIndex("errorLevel");
					
					do
					{
						TallavexEvent tallavexEvent = new TallavexEvent();
						tallavexEvent.ProfileId(events.getInt(returnValueProfileId));
						tallavexEvent.EventId(events.getInt(returnValueEventId));
						tallavexEvent.EventName(events.getString(returnValueEventName));
						tallavexEvent.EventDetail(events.getString(returnValueEventDetail));
						tallavexEvent.EventValue(events.getString(returnValueEventValue));
						tallavexEvent.ErrorId(events.getString(returnValueErrorId));
						tallavexEvent.EventTime(new Date(events.getLong(returnValueEventTime)));
						tallavexEvent.EventLocalTime(new Date(events.getLong(returnValueEventLocalTime)));
						tallavexEvent.ConnectionType(events.getInt(returnValueConnectionType));
						tallavexEvent.OperatorConnectionType(events.getInt(returnValueOperatorConnectionType));
						tallavexEvent.ErrorLevel(events.getInt(returnValueErrorLevel));
						
						tallavexEvent.EventParameters(); // Force instantiation of event parameters.
						
						// Runs one parameter query per event. The cursor variable is reassigned on
						// each pass and closed before the next event is read.
						eventParameters = _database.rawQuery("SELECT _id as eventParameterId, eventId, eventName, eventValue FROM [$TABLENAME] WHERE eventId = ?".replace("$TABLENAME", EventParameterTableName()), new String[] { Integer.toString(tallavexEvent.EventId()) });
						
						if (eventParameters != null)
						{
							if (eventParameters.moveToFirst())
							{
								int parameterName = eventParameters.getColumnIndex("eventName");
								int parameterValue = eventParameters.getColumnIndex("eventValue");
								
								ArrayList<BasicNameValuePair> tallavexEventParameters = new ArrayList<BasicNameValuePair>();
								
								do
								{
									tallavexEventParameters.add(new BasicNameValuePair(eventParameters.getString(parameterName), eventParameters.getString(parameterValue)));
								} while (eventParameters.moveToNext());
								
								// The list is set only when the event has at least one parameter
								// row. Otherwise the collection created by the call above is kept.
								tallavexEvent.EventParameters(tallavexEventParameters);
							}
							
							eventParameters.close();
						}
						
						returnValue.add(tallavexEvent);
					} while (events.moveToNext());
				}
				
				events.close();
			}
		}
		catch (Exception ex)
		{
			if (events != null  && events.isClosed() == false)
			{
				events.close();
			}
			
			if (eventParameters != null  && eventParameters.isClosed() == false)
			{
				eventParameters.close();
			}
		}
		finally
		{
			_openEventsForPost = false;
			
			if (PersistDatabaseConnection() == false)
				CloseDatabase();
		}
		
		return returnValue;
	}
	
	/**
	 * Marks every event of the profile as posted and the profile row as posted, inside one
	 * transaction. That includes events logged after GetEventsForPost read them. Returns true only
	 * if both updates ran.
	 */
	public boolean UpdateEventsPosted(int profileId)
	{
		boolean returnValue = false;
		
		try
		{
			OpenDatabase();
		
			_openEventsPosted = true;
			
			_database.beginTransaction();
			_database.execSQL("UPDATE [$TABLENAME] SET eventPosted = 1 WHERE profileId = ".replace("$TABLENAME", EventTableName()) + Integer.toString(profileId));
			_database.execSQL("UPDATE [$TABLENAME] SET profilePosted = 1 WHERE _id = ".replace("$TABLENAME", ProfileTableName()) + Integer.toString(profileId));
			// Marking the transaction successful is what lets endTransaction commit. Without it,
			// endTransaction rolls both updates back.
			_database.setTransactionSuccessful();
			returnValue = true;
		}
		catch (Exception ex)
		{
			// On failure the transaction is ended without being marked successful, so both updates
			// roll back, and false is returned.
			_database.endTransaction();
			_openEventsPosted = false;
			
			if (PersistDatabaseConnection() == false)
				CloseDatabase();
			
			return returnValue;
		}
		
		_database.endTransaction();
		_openEventsPosted = false;
		
		if (PersistDatabaseConnection() == false)
			CloseDatabase();
		
		return returnValue;
	}
	
	/**
	 * Removes the posted rows of one profile inside a transaction and returns true only if all
	 * three deletes ran. Any exception is swallowed, leaving the result false.
	 */
	public boolean DeleteEventsPosted(int profileId)
	{
		boolean returnValue = false;
		
		try
		{
			OpenDatabase();
		
			_openDeleteEventsPosted = true;
			
			// Parameters are deleted first because their subquery finds events by eventPosted.
			// Once those event rows are gone, the subquery would match nothing and the parameter
			// rows would remain.
			String deleteStatement = "DELETE FROM [$TABLENAME] WHERE eventId IN (SELECT _id FROM [$TABLEJOINNAME] WHERE eventPosted = 1 AND profileId = $PARAMETER1)";
			deleteStatement = deleteStatement.replace("$TABLENAME", EventParameterTableName()).replace("$TABLEJOINNAME", EventTableName()).replace("$PARAMETER1", Integer.toString(profileId));
			
			_database.beginTransaction();
			_database.execSQL(deleteStatement);
			_database.execSQL("DELETE FROM [$TABLENAME] WHERE eventPosted = 1 AND profileId = ".replace("$TABLENAME", EventTableName()) + Integer.toString(profileId));
			// The profile row is removed only when its profilePosted flag is 1, which
			// UpdateEventsPosted sets.
			_database.execSQL("DELETE FROM [$TABLENAME] WHERE profilePosted = 1 AND _id = ".replace("$TABLENAME", ProfileTableName()) + Integer.toString(profileId));
			_database.setTransactionSuccessful();
			returnValue = true;
		}
		catch (Exception ex)
		{
		}
		
		// Commits when setTransactionSuccessful was reached. Otherwise the deletes that already
		// ran are rolled back.
		_database.endTransaction();
		_openDeleteEventsPosted = false;
		
		if (PersistDatabaseConnection() == false)
			CloseDatabase();
		
		return returnValue;
	}
}
