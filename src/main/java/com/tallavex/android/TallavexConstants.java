/*
 * Holds the shared constants of an in-app analytics SDK: device build fields read from
 * android.os.Build, SQLite table and column names, SQL statement templates, error levels, settings
 * flags and event keys. The SQL strings are templates: callers replace $TABLENAME, $TABLEJOINNAME
 * and $PARAMETERn with real values, and for statements ending in "= " they append a row id. Rows
 * carry a posted flag that the UPDATE templates set and the DELETE templates require, so a row
 * must be marked before it can be removed.
 */
package com.tallavex.android;

import android.os.Build;

/**
 * Only static final fields; apart from the Build values, every field is a literal constant.
 */
public class TallavexConstants {
    // Log tag
    public static final String ERROR_TAG = "TALLAVEX_INAPP_ANALYTICS";
    // Communication parameter keys
    public static final String POST_RESPONSE_SUCCESS = "OK";
    // Device build info
    public static final String DEVICE_BUILD_BRAND = Build.BRAND;
    /**
     * Build values are copied into these fields when the class is initialized, so they describe
     * the device the process runs on and do not change afterwards.
     */
    public static final String DEVICE_BUILD_DEVICE = Build.DEVICE;
    public static final String DEVICE_BUILD_MODEL = Build.MODEL;
    public static final String DEVICE_BUILD_PRODUCT = Build.PRODUCT;
    public static final String DEVICE_BUILD_VERSION = Build.VERSION.RELEASE;
    public static final String DEVICE_BUILD_ID = Build.ID;
    // Location input keys
    public static final String LOCATION_CELL = "NETWORK";
    /**
     * One stored value differs from its constant name: LOCATION_CELL stores "NETWORK", so any code
     * that reads locationSource must compare against that text.
     */
    public static final String LOCATION_GPS = "GPS";
    public static final String LOCATION_ASSISTED = "ASSISTED";
    // Database table names
    public static final String DATABASE_TABLENAMEPREFIX = "InApp";
    /**
     * All three names begin with the "InApp" prefix, which the LIKE 'InApp%' pattern in
     * DATABASE_SELECTTABLES depends on; a table renamed without the prefix would drop out of that
     * listing.
     */
    public static final String DATABASE_TABLENAMEPROFILE = "InAppProfiles";
    public static final String DATABASE_TABLENAMEEVENT = "InAppEvents";
    public static final String DATABASE_TABLENAMEEVENTPARAMETER = "InAppEventParameters";
    // Database name
    public static final String DATABASE_NAME = "TallavexAnalytics.db";
    // Database version
    public static final int DATABASE_VERSION = 1;
    // SQL column names
    public static final String DATABASE_COLUMN_APPLICATIONVERSION = "applicationVersion";
    public static final String DATABASE_COLUMN_BRAND = "brand";
    public static final String DATABASE_COLUMN_BUILDID = "buildId";
    public static final String DATABASE_COLUMN_CONNECTIONTYPE = "connectionType";
    public static final String DATABASE_COLUMN_DEVICE = "device";
    public static final String DATABASE_COLUMN_ERRORID = "errorId";
    public static final String DATABASE_COLUMN_ERRORLEVEL = "errorLevel";
    public static final String DATABASE_COLUMN_EVENTDETAIL = "eventDetail";
    public static final String DATABASE_COLUMN_EVENTID = "eventId";
    public static final String DATABASE_COLUMN_EVENTLOCALTIME = "eventLocalTime";
    public static final String DATABASE_COLUMN_EVENTNAME = "eventName";
    public static final String DATABASE_COLUMN_EVENTTIME = "eventTime";
    public static final String DATABASE_COLUMN_EVENTVALUE = "eventValue";
    public static final String DATABASE_COLUMN_ISROAMING = "isRoaming";
    public static final String DATABASE_COLUMN_MODEL = "model";
    public static final String DATABASE_COLUMN_OPERATOR = "operator";
    public static final String DATABASE_COLUMN_OPERATORCONNECTIONTYPE = "operatorConnectionType";
    public static final String DATABASE_COLUMN_OPERATORCOUNTRYISO = "operatorCountryIso";
    public static final String DATABASE_COLUMN_OPERATORNAME = "operatorName";
    public static final String DATABASE_COLUMN_PRODUCT = "product";
    public static final String DATABASE_COLUMN_PROFILEID = "profileId";
    public static final String DATABASE_COLUMN_SIMOPERATOR = "simOperator";
    public static final String DATABASE_COLUMN_SESSIONRESTARTTIME = "sessionRestartTime";
    public static final String DATABASE_COLUMN_SDKTYPE = "sdkType";
    public static final String DATABASE_COLUMN_SDKVERSION = "sdkVersion";
    public static final String DATABASE_COLUMN_APPLICATIONID = "applicationId";
    public static final String DATABASE_COLUMN_APPLICATIONTYPE = "applicationType";
    public static final String DATABASE_COLUMN_APPLICATIONCHANNEL = "applicationChannel";
    public static final String DATABASE_COLUMN_LOCATIONSOURCE = "locationSource";
    public static final String DATABASE_COLUMN_LOCATIONLATITUDE = "locationLatitude";
    public static final String DATABASE_COLUMN_LOCATIONLONGITUDE = "locationLongitude";
    public static final String DATABASE_COLUMN_LOCATIONALTITUDE = "locationAltitude";
    public static final String DATABASE_COLUMN_LOCATIONACCURACY = "locationAccuracy";
    public static final String DATABASE_COLUMN_USERID = "userId";
    public static final String DATABASE_COLUMN_VERSION = "version";
    // Post URL and error levels
    public static final String SETTING_POST_URL = "https://analytics.example/AppAnalytics/";
    /**
     * Negative levels mark internal problems (-1 critical, -2 warning), 0 means no error and 1 a
     * user error; these ints are stored in the INTEGER errorLevel column of the event table.
     */
    public static final int ERROR_INTERNAL_CRITICAL = -1;
    public static final int ERROR_NONE = 0;
    public static final int ERROR_USER = 1;
    public static final int ERROR_INTERNAL_WARNING = -2;
    // General SDK parameters
    public static final int SDK_TYPE = 1;
    /**
     * Literal constants like this are inlined by javac into the classes that use them, so changing
     * a value requires rebuilding every class that reads it.
     */
    public static final String SDK_VERSION = "1.1.1";
    public static final String UNKNOWN_VERSION = "Unknown";
    public static final int SETTING_SESSION_RESUME_PERIOD = 10;
    public static final boolean SETTING_LOCATION_FIND = true;
    // Advanced SDK parameters
    public static final boolean SETTING_USEOFFLINESTORAGE = true;
    public static final boolean SETTING_LOGEVENTS = true;
    public static final boolean SETTING_PERSIST_DATABASE_CONNECTION = true;
    // Date format
    public static final String DATETIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS";
    // Permissions
    public static final String PERMISSION_ACCESS_FINE_LOCATION = "android.permission.ACCESS_FINE_LOCATION";
    /**
     * These strings are the Android manifest permission names, so they can be passed straight to
     * permission checks.
     */
    public static final String PERMISSION_ACCESS_COARSE_LOCATION = "android.permission.ACCESS_COARSE_LOCATION";
    // SQL Constants
    public static final String DATABASE_SELECTTABLES = "SELECT name FROM sqlite_master WHERE type = 'table' AND name LIKE 'InApp%'";
    /**
     * DELETE templates end with "= " so the caller concatenates the numeric id; the posted = 1
     * guard means a row not yet flagged by the matching UPDATE survives the delete.
     */
    public static final String DATABASE_DELETEPROFILE = "DELETE FROM [$TABLENAME] WHERE profilePosted = 1 AND _id = ";
    public static final String DATABASE_DELETEEVENT = "DELETE FROM [$TABLENAME] WHERE eventPosted = 1 AND profileId = ";
    /**
     * $TABLEJOINNAME stands for the event table and $PARAMETER1 for the profile id. Parameters are
     * found only through events that still exist, so this must run before DATABASE_DELETEEVENT for
     * the same profile; otherwise the subquery finds no events and the parameters stay behind.
     */
    public static final String DATABASE_DELETEEVENTPARAMETER = "DELETE FROM [$TABLENAME] WHERE eventId IN (SELECT _id FROM [$TABLEJOINNAME] WHERE eventPosted = 1 AND profileId = $PARAMETER1)";
    /**
     * Appending one profile id flags all of that profile's events at once, which lets
     * DATABASE_DELETEEVENT later clear them in one statement.
     */
    public static final String DATABASE_UPDATEEVENTPOSTED = "UPDATE [$TABLENAME] SET eventPosted = 1 WHERE profileId = ";
    public static final String DATABASE_UPDATEPROFILEPOSTED = "UPDATE [$TABLENAME] SET profilePosted = 1 WHERE _id = ";
    /**
     * Latitude, longitude, altitude and accuracy go in by text substitution of $PARAMETER1 to
     * $PARAMETER4, and then the profile _id is appended; the values are inserted unquoted, to suit
     * the NUMERIC columns.
     */
    public static final String DATABASE_UPDATEPROFILELOCATION = "UPDATE [$TABLENAME] SET locationLatitude = $PARAMETER1, locationLongitude = $PARAMETER2, locationAltitude = $PARAMETER3, locationAccuracy = $PARAMETER4 WHERE _id = ";
    /**
     * IF NOT EXISTS lets the create statements run on every open without failing when the table
     * already exists.
     */
    public static final String DATABASE_TABLECREATEPROFILE = "CREATE TABLE IF NOT EXISTS [$TABLENAME] (_id INTEGER PRIMARY KEY, sdkType INTEGER, sdkVersion TEXT, applicationId TEXT, applicationType TEXT, applicationChannel TEXT, applicationVersion TEXT, userId TEXT, sessionRestartTime INTEGER, connectionType INTEGER, isRoaming BOOLEAN, locationSource TEXT, locationAltitude NUMERIC, locationLatitude NUMERIC, locationLongitude NUMERIC, locationAccuracy NUMERIC, operator TEXT, operatorName TEXT, operatorCountryIso TEXT, simOperator TEXT, brand TEXT, device TEXT, model TEXT, product TEXT, version TEXT, buildId TEXT, operatorConnectionType INTEGER, profilePosted BOOLEAN)";
    /**
     * Each event row stores the profile id it belongs to, but profileId has no foreign key, so
     * deleting a profile does not by itself remove its events.
     */
    public static final String DATABASE_TABLECREATEEVENT = "CREATE TABLE IF NOT EXISTS [$TABLENAME] (_id INTEGER PRIMARY KEY, profileId INTEGER, eventName TEXT, eventDetail TEXT, eventValue TEXT, errorId TEXT, eventTime DATETIME, eventLocalTime, DATETIME, connectionType INTEGER, operatorConnectionType INTEGER, errorLevel INTEGER, locationLatitude NUMERIC, locationLongitude NUMERIC, locationAccuracy NUMERIC, eventPosted BOOLEAN)";
    public static final String DATABASE_TABLECREATEEVENTPARAMETER = "CREATE TABLE IF NOT EXISTS [$TABLENAME] (_id INTEGER PRIMARY KEY, eventId INTEGER, eventName TEXT, eventValue TEXT)";
    /**
     * Insert templates take ? bindings in the listed column order; the caller must supply
     * profilePosted and eventPosted itself, since the table definitions give those columns no
     * default.
     */
    public static final String DATABASE_CREATEPROFILE = "INSERT INTO [$TABLENAME] ('sdkType', 'sdkVersion', 'applicationId', 'applicationType', 'applicationChannel', 'applicationVersion', 'userId', 'sessionRestartTime', 'connectionType', 'isRoaming', 'locationSource', 'locationAltitude', 'locationLatitude', 'locationLongitude', 'locationAccuracy', 'operator', 'operatorName', 'operatorCountryIso', 'simOperator', 'brand', 'device', 'model', 'product', 'version', 'buildId', 'operatorConnectionType', 'profilePosted') VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    public static final String DATABASE_CREATEEVENT = "INSERT INTO [$TABLENAME] ('profileId', 'eventName', 'eventDetail', 'eventValue', 'errorId', 'eventTime', 'eventLocalTime', 'connectionType', 'operatorConnectionType', 'errorLevel', 'eventPosted')VALUES(?,?,?,?,?,?,?,?,?,?,?)";
    public static final String DATABASE_CREATEEVENTPARAMETER = "INSERT INTO [$TABLENAME] ('eventId', 'eventName', 'eventValue') VALUES (?,?,?)";
    /**
     * Returns every profile except the one whose _id is bound, and renames _id to profileId so the
     * result lines up with the event rows that reference it.
     */
    public static final String DATABASE_SELECTPOSTPROFILES = "SELECT _id as profileId, sdkType, sdkVersion, applicationId, applicationType, applicationChannel, applicationVersion, userId, sessionRestartTime, connectionType, isRoaming, locationSource, locationAltitude, locationLatitude, locationLongitude, locationAccuracy, operator, operatorName, operatorCountryIso, simOperator, brand, device, model, product, version, buildId, operatorConnectionType FROM [$TABLENAME] WHERE _id != ?";
    /**
     * Reads only the unposted events of a single profile, renaming _id to eventId so each row can
     * be matched to its parameters.
     */
    public static final String DATABASE_SELECTPOSTEVENTS = "SELECT _id as eventId, profileId, eventName, eventDetail, eventValue, errorId, eventTime, eventLocalTime, connectionType, operatorConnectionType, errorLevel FROM [$TABLENAME] WHERE eventPosted = 0 AND profileId = ?";
    /**
     * Parameters have no posted flag of their own; they are read by eventId and removed only
     * through the link in DATABASE_DELETEEVENTPARAMETER to posted events.
     */
    public static final String DATABASE_SELECTPOSTEVENTPARAMETERS = "SELECT _id as eventParameterId, eventId, eventName, eventValue FROM [$TABLENAME] WHERE eventId = ?";
    // SQL helpers
    public static final String DATABASE_TABLE_PLACEHOLDER = "$TABLENAME";
    public static final String DATABASE_TABLE_JOINPLACEHOLDER = "$TABLEJOINNAME";
    public static final String DATABASE_PARAMETER1_PLACEHOLDER = "$PARAMETER1";
    public static final String DATABASE_PARAMETER2_PLACEHOLDER = "$PARAMETER2";
    public static final String DATABASE_PARAMETER3_PLACEHOLDER = "$PARAMETER3";
    public static final String DATABASE_PARAMETER4_PLACEHOLDER = "$PARAMETER4";
    // Post delays
    public static final long POSTDELAY_SESSIONEND = 10000;
    // Video analytics keys
    public static final String VIDEO_PARAMETERNAME = "BGO_VIDEOTYPE";
    /**
     * Java equals on these uppercase values is case-sensitive, so a "live" value in another case
     * would not match VIDEO_LIVEPARAMETER.
     */
    public static final String VIDEO_LIVEPARAMETER = "LIVE";
    public static final String VIDEO_ONDEMANDPARAMETER = "ONDEMAND";
}
