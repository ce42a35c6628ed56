/*
 * Holds one device and application profile as plain mutable fields, filled either by the full
 * constructor or by setters after the empty constructor. GetDeviceProfile turns it into the JSON
 * object that TallavexLogger posts. Two connection codes are converted through TallavexStatic, and
 * several fields go out under different key names. ProfileId is set neither by the constructor nor
 * sent in the JSON; it only identifies the profile in storage.
 */
package com.tallavex.android;

import org.json.JSONObject;

/**
 * Nothing is validated, and null strings are kept as given.
 */
public class TallavexProfile {

	//User and system details
	private int _profileId;
	private int _sdkType;
	private String _sdkVersion;
	private String _applicationId;
	private String _applicationType;
	private String _applicationChannel;
	private String _applicationVersion;
	private String _userId;
	/**
	 * Receives the logger's session resume period and is sent as "SessionRestartTime".
	 */
	private int _sessionRestartTime;
	/**
	 * A ConnectivityManager type code, or -1 when the logger had no NetworkInfo. It is converted
	 * by TallavexStatic.ConnectionType on output.
	 */
	private int _connectionType;
	private boolean _isRoaming;
	private String _operator;
	private String _operatorName;
	private String _operatorCountryIso;
	private String _brand;
	private String _device;
	private String _model;
	private String _product;
	private String _version;
	private String _buildId;
	/**
	 * The telephony network type, separate from the connectivity type above.
	 */
	private int _operatorConnectionType;
	private String _simOperator;

	//Location details
	private double _locationAltitude;
	/**
	 * The coordinates and accuracy stay 0 when no fix was available at construction and none
	 * arrived later.
	 */
	private double _locationLatitude;
	private double _locationLongitude;
	private float _locationAccuracy;
	/**
	 * The logger sets "GPS", "NETWORK" or an empty string.
	 */
	private String _locationSource;

	//Setters/getters
	public void ProfileId(int profileId) {
		// Defaults to 0. The logger uses it to fetch and mark this profile's events in storage and
		// compares it with the storage's current id.
		_profileId = profileId;
	}

	public void SdkType(int sdkType) {
		_sdkType = sdkType;
	}

	public void SdkVersion(String sdkVersion) {
		_sdkVersion = sdkVersion;
	}

	public void ApplicationId(String applicationId) {
		_applicationId = applicationId;
	}

	public void ApplicationType(String applicationType) {
		_applicationType = applicationType;
	}

	public void ApplicationChannel(String applicationChannel) {
		_applicationChannel = applicationChannel;
	}

	public void ApplicationVersion(String applicationVersion) {
		_applicationVersion = applicationVersion;
	}

	public void UserId(String userId) {
		_userId = userId;
	}

	public void SessionRestartTime(int sessionRestartTime) {
		_sessionRestartTime = sessionRestartTime;
	}

	public void ConnectionType(int connectionType) {
		_connectionType = connectionType;
	}

	public void IsRoaming(boolean isRoaming) {
		_isRoaming = isRoaming;
	}

	/**
	 * Can also be set separately through this setter after construction.
	 */
	public void LocationSource(String locationSource) {
		_locationSource = locationSource;
	}

	public void LocationAltitude(double locationAltitude) {
		_locationAltitude = locationAltitude;
	}

	/**
	 * The logger calls the four location setters when a fix arrives after construction.
	 */
	public void LocationLatitude(double locationLatitude) {
		_locationLatitude = locationLatitude;
	}

	public void LocationLongitude(double locationLongitude) {
		_locationLongitude = locationLongitude;
	}

	public void LocationAccuracy(float locationAccuracy) {
		_locationAccuracy = locationAccuracy;
	}

	public void Operator(String operator) {
		_operator = operator;
	}

	public void OperatorName(String operatorName) {
		_operatorName = operatorName;
	}

	public void OperatorCountryIso(String operatorCountryIso) {
		_operatorCountryIso = operatorCountryIso;
	}

	public void SimOperator(String simOperator) {
		_simOperator = simOperator;
	}

	public void Brand(String brand) {
		_brand = brand;
	}

	public void Device(String device) {
		_device = device;
	}

	public void Model(String model) {
		_model = model;
	}

	public void Product(String product) {
		_product = product;
	}

	public void Version(String version) {
		_version = version;
	}

	public void BuildId(String buildId) {
		_buildId = buildId;
	}

	/**
	 * The telephony network type, converted for output by TallavexStatic.OperatorConnectionType.
	 */
	public void OperatorConnectionType(int operatorConnectionType) {
		_operatorConnectionType = operatorConnectionType;
	}

	public int ProfileId() {
		return _profileId;
	}

	public int SdkType() {
		return _sdkType;
	}

	public String SdkVersion() {
		return _sdkVersion;
	}

	public String ApplicationId() {
		return _applicationId;
	}

	public String ApplicationType() {
		return _applicationType;
	}

	public String ApplicationChannel() {
		return _applicationChannel;
	}

	public String ApplicationVersion() {
		return _applicationVersion;
	}

	public String UserId() {
		return _userId;
	}

	public int SessionRestartTime() {
		return _sessionRestartTime;
	}

	public int ConnectionType() {
		return _connectionType;
	}

	public boolean IsRoaming() {
		return _isRoaming;
	}

	public String LocationSource() {
		return _locationSource;
	}

	public double LocationAltitude() {
		return _locationAltitude;
	}

	public double LocationLatitude() {
		return _locationLatitude;
	}

	public double LocationLongitude() {
		return _locationLongitude;
	}

	public float LocationAccuracy() {
		return _locationAccuracy;
	}

	public String Operator() {
		return _operator;
	}

	public String OperatorName() {
		return _operatorName;
	}

	public String OperatorCountryIso() {
		return _operatorCountryIso;
	}

	public String SimOperator() {
		return _simOperator;
	}

	public String Brand() {
		return _brand;
	}

	public String Device() {
		return _device;
	}

	public String Model() {
		return _model;
	}

	public String Product() {
		return _product;
	}

	public String Version() {
		return _version;
	}

	public String BuildId() {
		return _buildId;
	}

	public int OperatorConnectionType() {
		return _operatorConnectionType;
	}

	//Constructor
	public TallavexProfile() {
		
	}
	
    //Constructor
    public TallavexProfile(
            int sdkType,
            String sdkVersion,
            String applicationId,
            String applicationType,
            String applicationChannel,
            String applicationVersion,
            String userId,
            int sessionRestartTime,
            int connectionType,
            boolean isRoaming,
            String locationSource,
            double locationAltitude,
            double locationLatitude,
            double locationLongitude,
            float locationAccuracy,
            String operator,
            String operatorName,
            String operatorCountryIso,
            String simOperator,
            String brand,
            String device,
            String model,
            String product,
            String version,
            String buildId,
            int operatorConnectionType
        ) {

        //Build profile
    	_sdkType = sdkType;
    	_sdkVersion = sdkVersion;
    	_applicationId = applicationId;
    	_applicationType = applicationType;
    	_applicationChannel = applicationChannel;
    	_applicationVersion = applicationVersion;
    	_userId = userId;
    	_sessionRestartTime = sessionRestartTime;
    	_connectionType = connectionType;
    	_isRoaming = isRoaming;
    	_operator = operator;
    	_operatorName = operatorName;
    	_operatorCountryIso = operatorCountryIso;
    	_brand = brand;
    	_device = device;
    	_model = model;
    	_product = product;
    	_version = version;
    	_buildId = buildId;
    	_operatorConnectionType = operatorConnectionType;
    	// simOperator is the nineteenth constructor parameter, between operatorCountryIso and
    	// brand, though it is assigned last. Swapping the adjacent String arguments would not be
    	// caught by the compiler.
    	_simOperator = simOperator;

        //Location
    	_locationSource = locationSource;
    	// Altitude, latitude and longitude are later sent as LocationZ, LocationY and LocationX.
    	_locationAltitude = locationAltitude;
    	_locationLatitude = locationLatitude;
    	_locationLongitude = locationLongitude;
    	_locationAccuracy = locationAccuracy;
    }

    //Returns device profile
    public JSONObject GetDeviceProfile() {

        // Builds a new object on each call, so callers may add keys without changing this profile.
        JSONObject returnValue = new JSONObject();

        // JSONObject.put throws on a NaN or infinite number. The empty catch then returns the
        // object filled only up to the failing key.
        try {
            returnValue.put("SDKType", _sdkType);
            returnValue.put("SDKVersion", _sdkVersion);
            // Both connection codes are converted by TallavexStatic before output, not sent as raw
            // integers.
            returnValue.put("ConnectionType", TallavexStatic.ConnectionType(_connectionType));
            returnValue.put("OperatorConnectionType", TallavexStatic.OperatorConnectionType(_operatorConnectionType));
            returnValue.put("IsRoaming", _isRoaming);
            returnValue.put("LocationAccuracy", _locationAccuracy);
            returnValue.put("LocationSource", _locationSource);
            returnValue.put("LocationZ", _locationAltitude);
            returnValue.put("LocationY", _locationLatitude);
            returnValue.put("LocationX", _locationLongitude);
            // With org.json, putting a null value removes the key, so any null string field is
            // absent from the output rather than sent as null.
            returnValue.put("ApplicationId", _applicationId);
            returnValue.put("ApplicationChannel", _applicationChannel);
            returnValue.put("ApplicationType", _applicationType);
            returnValue.put("ApplicationVersion", _applicationVersion);
            returnValue.put("UserId", _userId);
            returnValue.put("SessionRestartTime", _sessionRestartTime);
            returnValue.put("Operator", _operator);
            returnValue.put("OperatorName", _operatorName);
            // Several keys differ from the field names: operatorCountryIso goes out as
            // "CountryISO", device as "DeviceMake", simOperator as "SIM", version as
            // "OperatingSystemVersion" and buildId as "DeviceVersion".
            returnValue.put("CountryISO", _operatorCountryIso);
            returnValue.put("DeviceBrand", _brand);
            returnValue.put("DeviceMake", _device);
            returnValue.put("DeviceModel", _model);
            returnValue.put("SIM", _simOperator);
            returnValue.put("Product", _product);
            returnValue.put("OperatingSystemVersion", _version);
            returnValue.put("DeviceVersion", _buildId);
        } catch (Exception e) {
        }

        return returnValue;
    }
}
