/*
 * Keeps the app's settings as one JSON object, which is loaded lazily from FileStorage's SETTINGS
 * slot, or seeded from the default shared preferences when that slot is empty. After every change
 * the whole object is written back. The typed get, put, remove and has methods all build keys
 * through makeKey, which can add a prefix, and each put or remove commits only when the stored
 * data really changes. The many named accessors are thin wrappers over these typed methods, and a
 * few of them also notify listeners through the DataActivity base. initInstance creates a
 * process-wide instance, preferring a subclass found by reflection, and getInstance reads it back.
 */
package com.cynetor.vncoredata.data.storage.file;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;

import com.cynetor.vncoredata.data.DataActivity;
import com.cynetor.vncoredata.utils.Utils;

import java.lang.reflect.Constructor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Settings extends DataActivity
{
  /**
   * The full settings map under prefixed keys. It stays null until the first get, put, remove or
   * has call triggers load(), and reset() replaces it with an empty object.
   */
  protected JSONObject m_Data;
  private static final String LOCATION_PREFIX = "last_known_location_";
  /**
   * The shared instance. Every initInstance call replaces it, and clearInstance sets it to null,
   * so getInstance returns null until the next initInstance.
   */
  protected static Settings g_Instance;
  protected Context m_Context = null;
  protected String m_ApplicationName = null;
  protected String m_ApplicationVersion = null;
  /**
   * makeKey prepends this to every key, and null means keys are used as given. Changing it changes
   * which stored entries are visible without touching the data itself.
   */
  protected String m_KeyPrefix;
  /**
   * In-memory caches in front of the persisted device name and address. The persisted lookup and
   * the system query run only while a cache is null or empty.
   */
  private String m_DeviceName = null;
  private String m_DeviceMacAddress = null;

  /**
   * The callback names that this class passes to notifyListeners are methods declared on this
   * Listener type.
   */
  protected Class<Settings.Listener> getListenerClass()
  {
    return Settings.Listener.class;
  }

  public Context getContext()
  {
    return this.m_Context;
  }

  /**
   * Each call builds a new instance and replaces the shared one. Any failure on the reflective
   * path falls back to a plain Settings: a missing class, a missing constructor, or a context that
   * is not an Application, since the looked-up constructor takes Application.
   */
  public static Settings initInstance(Context context, String applicationName, String applicationVersion)
  {
    // Prefer the app-level subclass when it is available, otherwise fall back to this class.
    try
    {
      Class<?> clazz = Class.forName("com.cynetor.vncore.data.Settings");
      Constructor<?> ctor = clazz.getConstructor(Application.class, String.class, String.class);
      g_Instance = (Settings)ctor.newInstance(context, applicationName, applicationVersion);
    } catch (Exception e) {
      g_Instance = new Settings(context, applicationName, applicationVersion);
    }

    return g_Instance;
  }

  public static void clearInstance() {
    g_Instance = null;
  }
  public static Settings getInstance() {
    return g_Instance;
  }

  public String getApplicationName() {
    return this.m_ApplicationName;
  }

  public String getApplicationVersion() {
    return this.m_ApplicationVersion;
  }

  public String getSettingKeyPrefix() {
    return this.m_KeyPrefix;
  }

  public void setSettingKeyPrefix(String keyPrefix) {
    this.m_KeyPrefix = keyPrefix;
  }

  public String getCachedAppName()
  {
    return getString("app_name");
  }

  public void setCachedAppName(String cachedAppName)
  {
    putString("app_name", cachedAppName);
  }

  public String getEnvironment() {
    return getString("environment");
  }

  public void setEnvironment(String newEnvironment) {
    putString("environment", newEnvironment);
  }

  /**
   * A missing key reads as an empty string rather than null.
   */
  public String getReportedAvailAppVersion() {
    return getString("reported_avail_app_version", "");
  }

  public void setReportedAvailAppVersion(String reportedAppVersion) {
    putString("reported_avail_app_version", reportedAppVersion);
  }

  /**
   * A null location clears only the provider entry, because putString with null removes the key.
   * The coordinate entries stay, but getLastKnownLocation ignores them since it uses the provider
   * as its presence marker.
   */
  public void setLastKnownLocation(Location loc) {
    if (loc == null) {
      putString("last_known_location_provider", null);
      return;
    }
    // Fields are read from the Utils conversion's result, and coordinates are stored as decimal
    // text, so a latitude of 37.5 becomes "37.5".
    loc = Utils.Location.getJsonFriendlyLocation(loc);
    putString("last_known_location_provider", loc.getProvider());
    putString("last_known_location_latitude", String.valueOf(loc.getLatitude()));
    putString("last_known_location_longitude", String.valueOf(loc.getLongitude()));
    putString("last_known_location_altitude", String.valueOf(loc.getAltitude()));
  }

  /**
   * Rebuilds a Location from the four stored text entries. Only provider, latitude, longitude and
   * altitude come back, so other Location fields keep their defaults.
   */
  public Location getLastKnownLocation() {
    String provider = getString("last_known_location_provider");
    if (provider == null)
      return null;
    Location loc = new Location(provider);
    loc.setLatitude(Double.valueOf(getString("last_known_location_latitude")).doubleValue());
    loc.setLongitude(Double.valueOf(getString("last_known_location_longitude")).doubleValue());
    loc.setAltitude(Double.valueOf(getString("last_known_location_altitude")).doubleValue());
    return loc;
  }

  public int getEventStatus() {
    return getInt("event_status", 0);
  }

  public String getEventStatusStr() {
    return getString("event_status_str");
  }

  /**
   * Zero means no status, so both keys are removed; because getEventStatus defaults to 0, the
   * cleared state reads the same as never set. Any other value stores the code and its text
   * together.
   */
  public void setEventStatus(int eventStatus, String eventStatusStr) {
    if (eventStatus != 0) {
      putInt("event_status", eventStatus);
      putString("event_status_str", eventStatusStr);
    } else {
      remove("event_status");
      remove("event_status_str");
    }
  }

  /**
   * The lookup order is the memory cache, then the persisted entry, then the Build fields, and
   * only the Build path writes its result back. The manufacturer is dropped when the model already
   * starts with it, ignoring case. For example, manufacturer "abc" with model "ABC 7" gives "ABC
   * 7", while model "Z5" gives "abc Z5", which becomes "Abc Z5" once the first letter is
   * capitalised.
   */
  public String getDeviceName() {
    if ((this.m_DeviceName == null) || (this.m_DeviceName.length() == 0)) {
      this.m_DeviceName = getString("device_name");
      if ((this.m_DeviceName == null) || (this.m_DeviceName.length() == 0)) {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.toUpperCase().startsWith(manufacturer.toUpperCase()))
          this.m_DeviceName = model;
        else {
          this.m_DeviceName = (manufacturer + " " + model);
        }
        if ((this.m_DeviceName != null) && (this.m_DeviceName.length() > 0)) {
          char ch = this.m_DeviceName.charAt(0);
          if (!Character.isUpperCase(ch)) {
            ch = Character.toUpperCase(ch);
            this.m_DeviceName = (ch + this.m_DeviceName.substring(1));
          }
          putString("device_name", this.m_DeviceName);
        }
      }
    }

    return this.m_DeviceName;
  }

  /**
   * Uses the same lookup order as getDeviceName, with the current Wi-Fi connection info as the
   * last source. A null or empty address is neither cached nor persisted, so every later call
   * queries the system again until one is found.
   */
  public String getDeviceMacAddress() {
    if ((this.m_DeviceMacAddress == null) || (this.m_DeviceMacAddress.length() == 0)) {
      this.m_DeviceMacAddress = getString("device_mac_address");
      if ((this.m_DeviceMacAddress == null) || (this.m_DeviceMacAddress.length() == 0)) {
        WifiManager wifiManager = (WifiManager)this.m_Context.getSystemService(Context.WIFI_SERVICE);

        WifiInfo wifiInfo = wifiManager == null ? null : wifiManager.getConnectionInfo();

        String macAddress = wifiInfo == null ? null : wifiInfo.getMacAddress();

        if ((macAddress != null) && (macAddress.length() > 0)) {
          this.m_DeviceMacAddress = macAddress;
          putString("device_mac_address", this.m_DeviceMacAddress);
        }
      }
    }

    return this.m_DeviceMacAddress;
  }

  /**
   * Ignores null, empty, and the value already cached in memory. Any other value updates the cache
   * and is persisted.
   */
  public void setDeviceMacAddress(String macAddress) {
    if ((macAddress == null) || (macAddress.length() == 0) || (Utils.Str.equals(this.m_DeviceMacAddress, macAddress))) {
      return;
    }
    this.m_DeviceMacAddress = macAddress;
    putString("device_mac_address", macAddress);
  }

  public String getTicketmasterUserEmail() {
    return getString("ticketmaster_email");
  }

  /**
   * Listeners are told on every call, even when putString found the value unchanged and skipped
   * the commit.
   */
  public void setTicketmasterUserEmail(String email) {
    putString("ticketmaster_email", email);
    notifyListeners("onTMUserEmailChanged");
  }

  public String getTicketmasterUserAccountNumber() {
    return getString("ticketmaster_account_number");
  }

  public void setTicketmasterUserAccountNumber(String number) {
    putString("ticketmaster_account_number", number);
  }

  /**
   * Returns a fresh empty object both when nothing is stored and when the stored text fails to
   * parse, so callers never get null from here. A parse failure is also reported through
   * FileStorage's listeners.
   */
  public JSONObject getTMAccount() {
    try {
      String str = getString("tm_account");

      return str != null ? new JSONObject(str) : new JSONObject();
    } catch (JSONException e) {
      FileStorage.getInstance().notifyListeners("onCaughtException", e);
    }return new JSONObject();
  }

  /**
   * A null argument removes the stored account, and the listener call happens either way.
   */
  public void setTMAccount(JSONObject jsonObj) {
    putString("tm_account", jsonObj != null ? jsonObj.toString() : null);
    notifyListeners("onTMAccountChanged");
  }

  public JSONObject getTicketAccount() {
    try {
      String str = getString("ticket_account");

      return str != null ? new JSONObject(str) : new JSONObject();
    } catch (JSONException e) {
      FileStorage.getInstance().notifyListeners("onCaughtException", e);
    }return new JSONObject();
  }

  /**
   * Fires the same onTMAccountChanged callback as setTMAccount, so a listener cannot tell which of
   * the two stored accounts changed.
   */
  public void setTicketAccount(JSONObject jsonObj) {
    putString("ticket_account", jsonObj != null ? jsonObj.toString() : null);
    notifyListeners("onTMAccountChanged");
  }

  public String getNinersUserEmail() {
    return getString("niners_email");
  }

  public void setNinersUserEmail(String email) {
    putString("niners_email", email);
  }

  public String getLoyaltyWalkupCode() {
    return getString("loyalty_walkup");
  }

  public void setLoyaltyWalkupCode(String code) {
    putString("loyalty_walkup", code);
  }

  public String getProfilePic() {
    return getString("profile_pic");
  }

  public void setProfilePic(String profilePic) {
    putString("profile_pic", profilePic);
  }

  protected void setUserToken(String token) {
    putString("user_token", token);
  }

  protected String getUserToken() {
    // Passing null as the default makes this the same as the one-argument getString.
    return getString("user_token", null);
  }

  protected void setUserSecret(String secret) {
    putString("user_secret", secret);
  }

  protected String getUserSecret() {
    return getString("user_secret");
  }

  protected void setUserUUID(String uuidStr) {
    putString("user_uuid", uuidStr);
  }

  public String getUserUUID() {
    return getString("user_uuid");
  }

  protected void setExternalSecretId(String secret) {
    putString("external_secret_id", secret);
  }

  protected String getExternalSecretId() {
    return getString("external_secret_id");
  }

  protected void setExternalUserToken(String external_user_token) {
    putString("external_user_token", external_user_token);
  }

  protected String getExternalUserToken() {
    return getString("external_user_token");
  }

  public void setUserEmail(String email) {
    putString("user_email", email);
  }

  /**
   * Stores the email only when none is stored yet, meaning null or empty. An existing address is
   * kept and no listener is notified; otherwise the given value is stored and onTMAccountChanged
   * fires.
   */
  public void populateUserEmailWithTM(String email) {
    String userEmail = getUserEmail();
    if ((userEmail != null) && (!userEmail.isEmpty())) {
      return;
    }

    putString("user_email", email);
    notifyListeners("onTMAccountChanged");
  }

  public String getUserEmail() {
    return getString("user_email");
  }

  /**
   * Listeners are notified on the UI thread on every call, whether or not the stored flag changed.
   */
  public void setMyInfoFilled(boolean myInfoFilled) {
    putBoolean("my_info_filled", myInfoFilled);
    notifyListenersOnUiThread("onMyInfoDataStatusChanged");
  }

  public boolean isMyInfoFilled() {
    return getBoolean("my_info_filled");
  }

  public void setLoyaltyLogoutForced(boolean loyaltyLogoutForced) {
    putBoolean("loyalty_logout_forced", loyaltyLogoutForced);
  }

  public boolean isLoyaltyLogoutForced() {
    return getBoolean("loyalty_logout_forced");
  }

  public void setTrackerOn(boolean trackerOn)
  {
    putBoolean("tracker", trackerOn);
  }

  public boolean isTrackerOn()
  {
    return getBoolean("tracker");
  }

  public void setHasDinePlan(boolean hasDinePlan) {
    putBoolean("has_dine_plan", hasDinePlan);
  }

  public boolean getHasDinePlan() {
    return getBoolean("has_dine_plan");
  }
  public String getUserStadiumSeat() {
    return getString("stadium_seat");
  }

  public void setUserStadiumSeat(String seat) {
    putString("stadium_seat", seat);
  }

  public String getUserSeatVenueUuid() {
    return getString("stadium_seat_venue_uuid");
  }

  public void setUserSeatVenueUuid(String venueUuid) {
    putString("stadium_seat_venue_uuid", venueUuid);
  }

  public void setLocationId(String locationId)
  {
    putString("location_id", locationId);
  }

  public String getLocationId()
  {
    return getString("location_id");
  }

  public String getUserCCPassword()
  {
    return getString("cc_password");
  }

  public void setUserCCPassword(String ccPassword)
  {
    putString("cc_password", ccPassword);
  }

  public String getUserCCPin()
  {
    return getString("cc_pin");
  }

  public void setUserCCPin(String pin)
  {
    putString("cc_pin", pin);
  }

  public void setLastLocation(String location) {
    putString("last_location", location);
  }

  public String getLastLocation() {
    return getString("last_location");
  }

  public String getNavigationStaticOrigin() {
    return getString("navigation_static_origin");
  }

  public void setNavigationStaticOrigin(String s)
  {
    putString("navigation_static_origin", s);
  }

  /**
   * The key text must stay exactly as written, or flags already stored under it will no longer be
   * found.
   */
  public void setFirstLaunchIntroComplete(boolean val)
  {
    putBoolean("first_launch_into_complete", val);
  }

  public boolean isFirstLaunchIntroComplete() {
    return getBoolean("first_launch_into_complete");
  }

  public void setAttendedEvent(String event_attended) {
    putString("event_attended", event_attended);
  }

  public String getAttendedEvent() {
    return getString("event_attended");
  }

  public void setTickets(String tickets) {
    putString("tickets", tickets);
  }

  public String getTickets() {
    return getString("tickets");
  }

  public void setParkSpot(String spot) {
    putString("spot", spot);
  }

  public String getParkSpot() {
    return getString("spot");
  }

  public void setUseAccessible(boolean accessible) {
    putBoolean("accessible", accessible);
  }

  public boolean getUseAccessible() {
    return getBoolean("accessible");
  }

  /**
   * Keeps one entry per event, so eventUuid "e1" gives the key "game_event_selected_filter_e1". A
   * null uuid formats as "null", so all null uuids share a single key.
   */
  public void putGameEventFilter(String gameEventFilter, String eventUuid) {
    putString(String.format("game_event_selected_filter_%s", eventUuid), gameEventFilter);
  }

  /**
   * A missing filter reads as an empty string.
   */
  public String getGameEventFilter(String eventUuid) {
    return getString(String.format("game_event_selected_filter_%s", eventUuid), "");
  }

  public void setDefaultCamera(int camera) {
    putInt("default_camera", camera);
  }

  /**
   * Returns -1 when no camera has been stored.
   */
  public int getDefaultCamera() {
    return getInt("default_camera", -1);
  }

  public void setUserOrdersEmail(String userOrdersEmail) {
    putString("user_orders_email", userOrdersEmail);
  }

  public String getUserOrdersEmail() {
    return getString("user_orders_email");
  }

  public void setUIConfig(String uiConfig) {
    putString("ui_config", uiConfig);
  }

  public String getUIConfig() {
    return getString("ui_config");
  }

  public String UIConfigSpecialModeValue() {
    return getString("ui_config_special_mode_value");
  }

  public void setUIConfigSpecialModeValue(String uiConfigName) {
    putString("ui_config_special_mode_value", uiConfigName);
  }

  public String getUIConfigSelectedEntry() {
    return getString("ui_config_selected_entry");
  }

  public void setUIConfigSelectedEntry(String uiConfigSelectedEntry) {
    putString("ui_config_selected_entry", uiConfigSelectedEntry);
  }

  public String getUiConfigName() {
    return getString("ui_config_name");
  }

  public void setUiConfigName(String uiConfigName) {
    putString("ui_config_name", uiConfigName);
  }

  public void setUIConfigDefaultMode(String uiConfigDefaultMode) {
    putString("ui_config_default_mode", uiConfigDefaultMode);
  }

  public String getUIConfigDefaultMode() {
    return getString("ui_config_default_mode");
  }

  public void setUIConfigSpecialModeValue(boolean uiConfigSpecialModeValue) {
    putBoolean("ui_config_special_mode_value_boolean", uiConfigSpecialModeValue);
  }

  public boolean UIConfigSpecialModeValueBoolean() {
    return getBoolean("ui_config_special_mode_value_boolean");
  }

  public void setUIConfigAll(String uiConfigAll) {
    putString("ui_config_all", uiConfigAll);
  }

  public String getUIConfigAll() {
    return getString("ui_config_all");
  }

  public void setPostUIConfigProcessed(boolean postUIConfigEventsProcessed) {
    putBoolean("post_ui_config_processed", postUIConfigEventsProcessed);
  }

  public boolean isPostUIConfigProcessed() {
    return getBoolean("post_ui_config_processed");
  }

  public void setLastRequestedConfig(String lastRequestedConfig) {
    putString("last_requested_config", lastRequestedConfig);
  }

  public String getLastRequestedConfig() {
    return getString("last_requested_config");
  }

  public void setConfigPhase(String phase) {
    putString("config_phase", phase);
  }

  public String getConfigPhase() {
    // Returns "none" when no phase has been stored.
    return getString("config_phase", "none");
  }

  public void setConfigLocation(String location) {
    putString("config_location", location);
  }

  public String getConfigLocation() {
    // Returns "unknown" when no location has been stored.
    return getString("config_location", "unknown");
  }

  public String getPreviewMode() {
    return getString("ui_config_preview_mode", null);
  }

  public void setPreviewMode(String previewMode) {
    putString("ui_config_preview_mode", previewMode);
  }

  public String getIGData() {
    return getString("instagram_data");
  }

  public void setIGData(String igData) {
    putString("instagram_data", igData);
  }

  public String getFlickrData() {
    return getString("flickr_data");
  }

  public void setFlickrData(String flickrData) {
    putString("flickr_data", flickrData);
  }

  /**
   * The key is the network name joined directly to "social_network" with no separator, so "abc"
   * gives "abcsocial_network".
   */
  public String getLinkedAccountData(String socialNetwork) {
    return getString(socialNetwork + "social_network");
  }

  public void setLinkedAccountData(String socialNetwork, String socialNetworkData) {
    putString(socialNetwork + "social_network", socialNetworkData);
  }

  public void setMeetUp(String meetUp) {
    putString("meet_up", meetUp);
  }

  public String getMeetUp() {
    return getString("meet_up");
  }

  public void setUsingTestData(boolean useTestData) {
    putBoolean("use_test_data", useTestData);
  }

  public boolean isUsingTestData() {
    return getBoolean("use_test_data");
  }

  public void setCanopyAuthenticated(boolean value) {
    putBoolean("canopy_user_authenticated", value);
  }

  public boolean getCanopyAuthenticated() {
    return getBoolean("canopy_user_authenticated");
  }

  public String getFindAndSubscribeEventUuid() {
    return getString("find_and_subscribe_reported_event_uuid");
  }

  public void setFindAndSubscribeEventUuid(String eventUUID) {
    putString("find_and_subscribe_reported_event_uuid", eventUUID);
  }

  /**
   * Returns null when nothing is stored or the text does not parse. A parse failure is also
   * reported and printed.
   */
  public JSONObject getLastFanEngagementGame() {
    JSONObject json = null;

    String lastGameStr = getString("last_fan_engagement_game");

    if (lastGameStr != null) {
      try {
        json = new JSONObject(lastGameStr); } catch (JSONException e) {
        FileStorage.getInstance().notifyListeners("onCaughtException", e);
        e.printStackTrace();
      }
    }

    return json;
  }

  /**
   * A null game is stored as an empty string rather than removed. An empty string does not parse
   * as a JSON object, so getLastFanEngagementGame then reports an exception and returns null.
   */
  public void setLastFanEngagementGame(JSONObject gameInfo) {
    putString("last_fan_engagement_game", gameInfo == null ? "" : gameInfo.toString());
  }

  public void setUserCCTracke(String tracke)
  {
    putString("user_freedom_pay_tracke", tracke);
  }

  public String getUserCCTracke()
  {
    return getString("user_freedom_pay_tracke");
  }

  /**
   * Leaves m_Data null, so nothing is read until the first accessor call triggers load(). The key
   * prefix starts unset.
   */
  public Settings(Context context, String applicationName, String applicationVersion)
  {
    super(context);

    this.m_Context = context;
    this.m_ApplicationName = applicationName;
    this.m_ApplicationVersion = applicationVersion;
    this.m_KeyPrefix = null;
    this.m_Data = null;
  }

  /**
   * Writes the whole settings object, not just the changed key, so every effective put or remove
   * costs one full serialisation.
   */
  protected void commit()
  {
    synchronized (this.m_Data) {
      if (this.m_Data != null) {
        // Only a snapshot goes to FileStorage, so later edits to m_Data cannot change what was
        // handed off. An empty object is stored as "{}".
        JSONObject cloned = cloneJSONObject(this.m_Data);
        FileStorage.getInstance().setData(FileStorage.DataType.SETTINGS, cloned != null ? cloned.toString() : null);
      }
    }
  }

  /**
   * Copies the top-level names into a new object through the JSONObject(JSONObject, String[])
   * constructor. A copy failure is reported and yields null, which commit then passes to
   * FileStorage as null.
   */
  private JSONObject cloneJSONObject(JSONObject input) {
    if (input == null) {
      return null;
    }
    // JSONObject.names() returns null for an object with no keys, and that case yields an empty
    // copy.
    JSONArray names = input.names();
    if (names == null) {
      return new JSONObject();
    }
    int count = names.length();
    String[] nameArray = new String[count];
    for (int i = 0; i < count; i++) {
      nameArray[i] = names.optString(i);
    }
    try {
      return new JSONObject(input, nameArray);
    } catch (JSONException ex) {
      FileStorage.getInstance().notifyListeners("onCaughtException", ex);
    }
    return null;
  }

  /**
   * When FileStorage holds no settings, the default shared preferences become the initial contents
   * and are committed at once, so later loads read them from FileStorage instead. Their keys are
   * taken as they are, without the current prefix.
   */
  protected void load()
  {
    // Loads at most once. After a parse failure the settings start empty.
    if (this.m_Data == null) {
      Object data = FileStorage.getInstance().getData(FileStorage.DataType.SETTINGS);

      if (data == null) {
        this.m_Data = new JSONObject(PreferenceManager.getDefaultSharedPreferences(getContext()).getAll());

        commit();
      } else {
        try {
          this.m_Data = new JSONObject((String)data);
        } catch (JSONException e) {
          this.m_Data = new JSONObject();
          FileStorage.getInstance().notifyListeners("onCaughtException", e);
        }
      }
    }
  }

  /**
   * A prefix of "p_" turns "tracker" into "p_tracker". Every typed accessor, remove and has goes
   * through here, but reset does not.
   */
  protected String makeKey(String key) {
    return this.m_KeyPrefix != null ? this.m_KeyPrefix.concat(key) : key;
  }

  /**
   * optString turns non-string values into text, so an int stored by putInt reads back as its
   * decimal string.
   */
  public String getString(String key, String defValue)
  {
    if (this.m_Data == null) {
      load();
    }

    return this.m_Data.optString(makeKey(key), defValue);
  }

  public String getString(String key)
  {
    return getString(key, null);
  }

  /**
   * A null value deletes the key, and a value equal to the stored one is skipped, so commit runs
   * only on a real change. The comparison uses the stored value's text form, so stored integer 5
   * equals "5".
   */
  public void putString(String key, String val)
  {
    if (this.m_Data == null) {
      load();
    }

    try
    {
      key = makeKey(key);

      String oldVal = this.m_Data.optString(key, null);

      if (val == null) {
        if (oldVal != null) {
          this.m_Data.remove(key);

          commit();
        }
      }
      else if ((oldVal == null) || (!oldVal.equals(val))) {
        this.m_Data.put(key, val);

        commit();
      }
    }
    catch (JSONException e)
    {
      FileStorage.getInstance().notifyListeners("onCaughtException", e);
    }
  }

  /**
   * A missing key reads as false.
   */
  public boolean getBoolean(String key)
  {
    if (this.m_Data == null) {
      load();
    }

    return this.m_Data.optBoolean(makeKey(key), false);
  }

  /**
   * The old value is read with a false default, so putBoolean(key, false) on a missing key writes
   * nothing and has(key) stays false. A value of true is stored and committed.
   */
  public void putBoolean(String key, boolean val)
  {
    if (this.m_Data == null) {
      load();
    }

    try
    {
      key = makeKey(key);

      boolean oldVal = this.m_Data.optBoolean(key, false);

      if (oldVal != val) {
        this.m_Data.put(key, val);
        commit();
      }
    }
    catch (JSONException e)
    {
      FileStorage.getInstance().notifyListeners("onCaughtException", e);
    }
  }

  /**
   * defValue is returned only when the key is missing or its value cannot be read as a number.
   */
  public long getLong(String key, long defValue)
  {
    if (this.m_Data == null) {
      load();
    }

    return 
      this.m_Data.optLong(makeKey(key), 
      defValue);
  }

  public void putLong(String key, long val)
  {
    if (this.m_Data == null) {
      load();
    }

    try
    {
      key = makeKey(key);

      // optLong returns 0 for a missing key, so writing 0 to a key that does not exist
      // stores nothing and has() stays false.
      long oldVal = this.m_Data.optLong(key);

      if (oldVal != val) {
        this.m_Data.put(key, val);
        commit();
      }
    }
    catch (JSONException e)
    {
      FileStorage.getInstance().notifyListeners("onCaughtException", e);
    }
  }

  public int getInt(String key, int defValue)
  {
    if (this.m_Data == null) {
      load();
    }

    return 
      this.m_Data.optInt(makeKey(key), 
      defValue);
  }

  public void putInt(String key, int val)
  {
    if (this.m_Data == null) {
      load();
    }

    try
    {
      key = makeKey(key);

      int oldVal = this.m_Data.optInt(key);

      // Unlike putLong and putBoolean, this also writes when the key is missing, so putInt(key, 0)
      // creates the entry and has(key) then returns true.
      if (!this.m_Data.has(key) || oldVal != val) {
        this.m_Data.put(key, val);
        commit();
      }
    }
    catch (JSONException e)
    {
      FileStorage.getInstance().notifyListeners("onCaughtException", e);
    }
  }

  /**
   * Commits only when the prefixed key existed; removing an absent key does nothing.
   */
  public void remove(String key)
  {
    if (this.m_Data == null) {
      load();
    }

    key = makeKey(key);

    if (this.m_Data.has(key)) {
      this.m_Data.remove(key);

      commit();
    }
  }

  /**
   * The in-memory device name and address caches are left as they are, so those getters keep
   * returning their cached values after a reset.
   */
  public void reset()
  {
    // Replaces every value, including those under other key prefixes, and persists the empty
    // object, which commit() hands to FileStorage as "{}".
    this.m_Data = new JSONObject();

    commit();
  }

  /**
   * Checks the prefixed key, so an entry stored under a different prefix reads as absent.
   */
  public boolean has(String key)
  {
    if (this.m_Data == null) {
      load();
    }

    key = makeKey(key);

    return this.m_Data.has(key);
  }

  /**
   * Every callback has an empty default body, so a subclass overrides only the ones it needs.
   * Three of the four names are the strings this class passes to notifyListeners.
   */
  public static class Listener extends DataActivity.Listener {
    public void onTMUserEmailChanged() {
    }

    public void onSeasonTicketHolderChanged()
    {
    }

    public void onTMAccountChanged() {
    }

    public void onMyInfoDataStatusChanged() {
    }
  }
}
