/*
 * Singleton client for a content backend that keeps issues, subscriptions, the library and the app
 * config as JSON files in a cache directory and refreshes them over HTTP. initialize must run
 * first: it picks the storage directories, builds the user agent sent with every request, and
 * restores the cached library and the saved session token. A successful fetchAppConfig then sets
 * appConfigLoaded, which the library, issue, subscription, download and purchase calls require
 * before they contact the server. Config, library and init results go out as EventBus events whose
 * success flag tells outcome. Issues, subscriptions, download reports and purchases answer through
 * the caller's listener or a boolean return. Cached files count as up to date for 20 minutes after
 * they were last written.
 */
package com.alvavex.svenbenny.serviceplus;

import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;

import com.fasterxml.jackson.core.JsonEncoding;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.alvavex.svenbenny.serviceplus.events.ServicePlusBaseEvent;
import com.alvavex.svenbenny.serviceplus.events.ServicePlusGetAppConfigCompleteEvent;
import com.alvavex.svenbenny.serviceplus.events.ServicePlusGetLibraryCompleteEvent;
import com.alvavex.svenbenny.serviceplus.events.ServicePlusInitCompleteEvent;
import com.alvavex.svenbenny.serviceplus.pojos.AppConfig;
import com.alvavex.svenbenny.serviceplus.pojos.Library;
import com.alvavex.svenbenny.serviceplus.pojos.ServicePlusIssue;
import com.alvavex.svenbenny.serviceplus.pojos.ServicePlusSubscription;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * All state lives in the one INSTANCE, so every caller shares the same session token, loading
 * flags, cached library and HTTP client.
 */
public class ServicePlusManager {

   /**
    * Created eagerly when the class loads; the private constructor and the throwing clone keep it
    * the only instance.
    */
   public static final ServicePlusManager INSTANCE = new ServicePlusManager();
   static final String TAG = ServicePlusManager.class.getSimpleName();
   /**
    * Saved to and restored from the "Session_token_pref" preference; the config, library and
    * download-complete URLs add it as a session_token query parameter.
    */
   public String sessionToken;

  /**
   * Holds what readLibrary last produced, expired products already filtered out; null until a
   * cached or fetched library has been read.
   */
  public Library library;
  /**
   * Built once in initialize; the one-off sync clients used for purchases copy it so that every
   * request identifies the same way.
   */
  public String userAgent;
  public DownloadManager downloadManager;
  public String baseUrl;
  public String appIdentifier;
  /**
   * Each directory path ends with a separator, so file names are appended directly, as in
   * issueFilePath.
   */
  public String issuesDirectory;
  public String cacheDirectory;
  public String singleIssueDirectory;
  /**
   * Holds the application context rather than the caller's, because the singleton outlives any
   * single screen.
   */
  public Context context;
  public AppConfig appConfig;
  /**
   * Set at the end of initialize; every public request method throws IllegalStateException while
   * it is false.
   */
  public boolean initialized = false;
  /**
   * Set as soon as a config request gets a success reply, before its body is checked, and never
   * cleared.
   */
  public boolean appConfigLoaded = false;

  public AsyncHttpClient httpClient;

  /**
   * Unknown JSON properties are ignored, so the server may add fields without breaking readValue
   * on the cached files.
   */
  final ObjectMapper objectMapper;
  /**
   * Each flag stops a second library or config request from starting while one is in flight; both
   * response callbacks reset it.
   */
  boolean libraryLoading = false;
  boolean configLoading = false;
  /**
   * Sent only inside the user agent string.
   */
  private String clientKey;
  private String appName;

  private ServicePlusManager() {
    httpClient = new AsyncHttpClient();
    objectMapper = new ObjectMapper();
    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
  }

  /**
   * A null event is ignored. Otherwise the same event type goes out for both outcomes, and
   * subscribers tell them apart by its success field.
   */
  static void postFailure(ServicePlusBaseEvent event) {
    if (event != null) {
      event.success = false;
      EventBus.getDefault().post(event);
    }
  }

  static void postSuccess(ServicePlusBaseEvent event) {
    if (event != null) {
      event.success = true;
      EventBus.getDefault().post(event);
    }
  }


  /**
   * Object.clone is overridden only to throw, so the singleton cannot be copied that way.
   */
  @Override
  public Object clone() throws CloneNotSupportedException {
    throw new CloneNotSupportedException();
  }

  /**
   * Runs once: a later call is ignored even with different arguments, and no second init event is
   * posted.
   */
  public final void initialize(Context context, final String appName, final String appIdentifier, final String clientKey, String deviceName, final String baseUrl) {

    if (!this.initialized) {
      this.context = context.getApplicationContext();

      this.downloadManager = (DownloadManager) this.context.getSystemService(Context.DOWNLOAD_SERVICE);

      // External storage is used only when it is mounted read-write; otherwise every directory
      // falls back to the app's internal files directory.
      String state = Environment.getExternalStorageState();
      if (Environment.MEDIA_MOUNTED.equals(state)) {

        // We can read and write the media
        this.issuesDirectory = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/my_issues" + File.separator;
        this.cacheDirectory = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/cache" + File.separator;
        this.singleIssueDirectory = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/my_single_issue" + File.separator;

      } else {

        // use internal storage
        this.issuesDirectory = this.context.getFilesDir() + "/my_issues" + File.separator;
        this.cacheDirectory = this.context.getFilesDir() + "/cache" + File.separator;
        this.singleIssueDirectory = this.context.getFilesDir() + "/my_single_issue" + File.separator;
      }

      // Only the issues and cache directories are created here. All the JSON files this class
      // reads and writes sit in cacheDirectory, so createNewFile in the save methods relies on it
      // existing.
      File issuesDir = new File(this.issuesDirectory);
      if (!issuesDir.exists()) {
        issuesDir.mkdirs();
      }
      File cacheDir = new File(this.cacheDirectory);
      if (!cacheDir.exists()) {
        cacheDir.mkdirs();
      }
      this.appName = appName;
      this.appIdentifier = appIdentifier;
      this.clientKey = clientKey;
      this.baseUrl = baseUrl;

      String mAppname = this.appName;
      String mClientKey = this.clientKey;
      String mAppVersion = this.getAppVersion();
      String mDeviceName = deviceName;
      String mOSVersion = Build.VERSION.RELEASE;


      // Joins language and country, for example "en" and "US" give "en_US"; a locale with no
      // country gives "en_".
      String language = Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
      // The result looks like "MyApp 1.2 (Phone 1920x1080 420ppi; Android 13; en_US; MyApp; 1.2;
      // <device uuid>; <client key>)".
      StringBuilder ua = new StringBuilder();
      ua.append(mAppname);
      ua.append(' ');
      ua.append(mAppVersion);
      ua.append(" ");
      ua.append("(");
      DisplayMetrics metrics = this.context.getResources().getDisplayMetrics();
      int displayOrientation = this.context.getResources().getConfiguration().orientation;
      // Width and height are swapped outside landscape, so the landscape size is reported in any
      // orientation: a portrait screen of 1080 by 1920 gives mWidth 1920 and mHeight 1080.
      int mWidth    = (displayOrientation == Configuration.ORIENTATION_LANDSCAPE ? metrics.widthPixels : metrics.heightPixels);
      int mHeight   = (displayOrientation == Configuration.ORIENTATION_LANDSCAPE ? metrics.heightPixels : metrics.widthPixels);
      // The horizontal dots per inch are truncated, so 420.6 becomes 420.
      int mDensity  = (int)metrics.xdpi;
      ua.append(mDeviceName).append(' ');
      ua.append(mWidth);
      ua.append('x');
      ua.append(mHeight);
      ua.append(' ');
      ua.append(mDensity);
      ua.append("ppi;");
      ua.append(" Android ").append(mOSVersion).append("; ");
      ua.append(language).append("; ");
      ua.append(mAppname).append("; ");
      ua.append(mAppVersion).append("; ");
      // When no device id can be found, getDeviceId returns null and the text "null" is appended.
      ua.append(this.getDeviceId()).append("; ");
      ua.append(mClientKey);
      ua.append(')');
      this.userAgent = ua.toString();
      this.httpClient.setUserAgent(this.userAgent);


      // 1. try restoring the library from the local cache
      library = readLibrary();
      // Reads the token saved by setSessionToken, so the session survives a restart; no saved
      // token leaves sessionToken null.
      if(this.context != null){
        SharedPreferences sp = this.context.getSharedPreferences("Session_token_pref", Context.MODE_PRIVATE);
        sessionToken = sp.getString("Session_token_pref", null);


      }

      // Set before the init event is posted, because subscribers may call fetchAppConfig or
      // loadLibrary from within that event, which would otherwise throw.
      this.initialized = true;

      postSuccess(new ServicePlusInitCompleteEvent());

    }
  }

  /**
   * Posts up to two events: a cached-config success on the first call when appconf.json exists,
   * and then the network result. A call made while a request is in flight does nothing and posts
   * no event.
   */
  public final void fetchAppConfig() {

    if (!this.initialized) {

      throw new IllegalStateException("ServicePlusManager has not been initialized");

    }

    if (!configLoading) {
      String config_url = baseUrl + "v5/config";
      // Unlike the library URL, this one always carries the parameter: with no token it ends in
      // "v5/config?session_token=".
      String session_token = (sessionToken != null) ? sessionToken : "";
      config_url = String.format("%s?session_token=%s", config_url, session_token);
      configLoading = true;

      // The disk copy is read only while no config is in memory, and its success event is built
      // with true, against false after a network refresh.
      if (appConfig == null) {

        appConfig = this.readAppConfig();
       if (appConfig != null) {

          postSuccess(new ServicePlusGetAppConfigCompleteEvent(true));

        }
      }
      httpClient.get(config_url, new TextHttpResponseHandler() {
        @Override
        public void onSuccess(int i, Header[] headers, String s) {

          configLoading = false;
          try {
            // Set before the body is parsed, so even a reply rejected below still lets the other
            // endpoints run.
            appConfigLoaded = true;
            final JsonNode root = objectMapper.readTree(s);
            // A reply counts as a config only if it is a JSON object with a catalog field;
            // anything else posts a failure and leaves the cached file alone.
            if (root.isObject() && root.get("catalog") != null) {
              // The reply is saved and then read back from disk, so the in-memory config matches
              // what the next cold start would load. readAppConfig always clears upToDate, which
              // is why it is set again.
              saveAppConfig(root);
              ServicePlusManager.INSTANCE.appConfig = readAppConfig();
              appConfig.setUpToDate(true);
              postSuccess(new ServicePlusGetAppConfigCompleteEvent(false));


            } else {
              postFailure(new ServicePlusGetAppConfigCompleteEvent(new IllegalStateException("Invalid JSON root node.")));

            }

          } catch (IOException e) {
            postFailure(new ServicePlusGetAppConfigCompleteEvent(e));
            e.printStackTrace();
          }
        }

        @Override
        public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
          configLoading = false;
          // Wraps the response text and the cause, so subscribers can inspect both.
          postFailure(new ServicePlusGetAppConfigCompleteEvent(new NetworkException(s, throwable)));

        }
      });
    }
  }

  /**
   * Persists the token and deletes the cached library file, since the library depends on the
   * session. The in-memory library stays until the next successful loadLibrary. A null token is
   * stored through putString, which removes the key.
   */
  public final void setSessionToken(String sessionToken){
    this.sessionToken = sessionToken;
    // Before initialize the context is null, so the token is only kept in memory, and initialize
    // then overwrites it with the saved preference.
    if(context != null){
      SharedPreferences sp = context.getSharedPreferences("Session_token_pref", Context.MODE_PRIVATE);
      sp.edit().putString("Session_token_pref", sessionToken).apply();

    }
    File libraryFile= getLibraryFile();
    if(libraryFile != null){
      if (libraryFile.exists()) {

        System.out.println("DeleteResult: " + libraryFile.delete());
      }
    }

  }

  /**
   * Falls back to "0.1" only when the package lookup throws; a package without a versionName
   * yields null.
   */
  private String getAppVersion() {
    PackageManager packageManager = this.context.getPackageManager();
    String packageName = this.context.getApplicationInfo().packageName;
    String version = "0.1";
    try {
      PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
      version = packageInfo.versionName;

    } catch (PackageManager.NameNotFoundException e) {

    }
    return version;
  }

  /**
   * Tries the telephony device id, then a Base64 form of the Wi-Fi MAC address, then ANDROID_ID,
   * and hashes the first non-empty one into a name-based UUID, so the same source always gives the
   * same id. Returns null when all three come up empty.
   */
  public final String getDeviceId() {
    try {
      TelephonyManager tm = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
      WifiManager wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
      String device_id = null;
      try {
        device_id = tm.getDeviceId();

        if (device_id == null) {
          WifiInfo info = wifiManager.getConnectionInfo();
          String macAddress = info.getMacAddress();
          if (macAddress != null) {
            // Base64.DEFAULT adds a trailing newline, which becomes part of the hashed bytes.
            device_id = new String(Base64.encode(macAddress.getBytes(), Base64.DEFAULT));
            device_id.replace(":", "");

          }
        }
      } catch (SecurityException e) {
        // Refused without the phone or Wi-Fi state permission, and the telephony id to every app
        // on current Android versions. ANDROID_ID is tried then.
      }

      // An empty string from the earlier sources is treated like null and also falls through to
      // ANDROID_ID.
      if (device_id == null || device_id.length() == 0) {
        device_id = Settings.Secure.getString(this.context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
      }
      if (device_id != null && device_id.length() > 0) {
        // UUID.nameUUIDFromBytes hashes the bytes, so the raw identifier never appears in the user
        // agent.
        return (UUID.nameUUIDFromBytes(device_id.getBytes("utf8"))).toString();
      }
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * The callback can fire twice: first with every cached issue, stale ones included, and later
   * with the issues fetched from the server. A null or empty id list returns without any callback,
   * and ircb is checked before that.
   */
  public final void loadIssues(final List<Long> issueIDs, final IssueCallback ircb) {
    if (!this.initialized) {
      throw new IllegalStateException("ServicePlusManager has not been initialized");
    }
    if (ircb == null) {
      throw new IllegalArgumentException("IssueRequestListener cannot be null");
    }

    if (issueIDs == null || issueIDs.size() == 0) return;

    List<ServicePlusIssue> issues_cached = new ArrayList<ServicePlusIssue>();
    List<Long> issues_cached_ids = new ArrayList<Long>();
    for (Long _ID : issueIDs) {
      ServicePlusIssue _is = this.readIssue(_ID);
      if (_is != null) {
        issues_cached.add(_is);
        // Stale cached issues are still handed out at once, but their ids stay in the list to
        // refetch.
        if (_is.isUpToDate()) {
          issues_cached_ids.add(_ID);
        }
      }
    }

    if (issues_cached.size() > 0) {
      ircb.onIssuesLoaded(issues_cached);
    }

    // Example: ids [5, 7, 9] with 5 fresh in the cache, 7 cached but stale and 9 not cached give a
    // first callback with issues 5 and 7 and a request for "7,9".
    List<Long> missing_ids = new ArrayList<Long>(issueIDs);
    missing_ids.removeAll(issues_cached_ids);

    if (missing_ids.size() == 0) {
      // nothing to do!
      return;
    }
    if(appConfigLoaded) {
      // File.separator is "/" on Android, so it builds a URL path such as baseUrl +
      // "v5/issues/7,9".
      StringBuilder b = new StringBuilder(baseUrl + "v5/issues" + File.separator);
      for (Long lid : missing_ids) {
        b.append(lid).append(",");
      }
      // Drops the trailing comma; missing_ids is non-empty here, so there is always one to remove.
      b.setLength(b.length() - 1);
      httpClient.get(b.toString(), new TextHttpResponseHandler() {

        public void onSuccess(int i, Header[] headers, String s) {
          try {
            final JsonNode root = objectMapper.readTree(s);
            if (root.isArray()) {

              // Each issue is saved to its own file and then read back through readIssue, so the
              // returned objects get their entitled and up-to-date flags set the same way as
              // cached ones.
              saveIssues(root);

              List<ServicePlusIssue> issues = new ArrayList<ServicePlusIssue>();
              int icount = root.size();
              for (int ci = 0; ci < icount; ci++) {
                ObjectNode mibnode = (ObjectNode) root.get(ci);
                if (mibnode != null) {
                  long iID = mibnode.get("id").longValue();
                  ServicePlusIssue si = readIssue(iID);
                  // Issues that read back with id 0 are left out of the result.
                  if (si != null && si.getId() != 0) {
                    issues.add(si);
                  }
                }
              }
              // An empty reply array produces no second callback.
              if (issues.size() > 0) {
                ircb.onIssuesLoaded(issues);
              }
            }
          } catch (IOException e) {
            e.printStackTrace();
            // A parse error calls onFailure, even after cached issues were already delivered.
            ircb.onFailure();
          }
        }

        @Override
        public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
          ircb.onFailure();
        }
      });
    }



  }

  /**
   * Works like loadIssues, with two differences: without a loaded config it reports failure right
   * after delivering any cached entries, and read-back entries are not filtered on id 0.
   */
  public final void loadSubscriptions(final List<Long> subscriptionIDs, final SubscriptionCallback sscb) {
    if (!this.initialized) {
      throw new IllegalStateException("ServicePlusManager has not been initialized");
    }
    if (sscb == null) {
      throw new IllegalArgumentException("IssueRequestListener cannot be null");
    }

    if (subscriptionIDs == null || subscriptionIDs.size() == 0) return;

    List<ServicePlusSubscription> subscription_cached = new ArrayList<ServicePlusSubscription>();
    List<Long> subscription_cached_ids = new ArrayList<Long>();
    for (Long _ID : subscriptionIDs) {
      ServicePlusSubscription _is = this.readSubscription(_ID);
      if (_is != null) {
        subscription_cached.add(_is);
        if (_is.isUpToDate()) {
          subscription_cached_ids.add(_ID);
        }
      }
    }

    if (subscription_cached.size() > 0) {
      sscb.onSubscriptionsLoaded(subscription_cached);
    }

    List<Long> missing_ids = new ArrayList<Long>(subscriptionIDs);
    missing_ids.removeAll(subscription_cached_ids);

    if (missing_ids.size() == 0) {
      // nothing to do!
      return;
    }
    // The listener may therefore see onSubscriptionsLoaded with cached entries and then
    // onSubscriptionsFailed.
    if(!appConfigLoaded) {
      sscb.onSubscriptionsFailed();
    }else{
      // For example ids 3 and 8 give baseUrl + "v5/subscription_products/3,8".
      StringBuilder b = new StringBuilder(baseUrl + "v5/subscription_products" + File.separator);
      for (Long lid : missing_ids) {
        b.append(lid).append(",");
      }
      b.setLength(b.length() - 1);
      httpClient.get(b.toString(), new TextHttpResponseHandler() {
        @Override
        public void onSuccess(int i, Header[] headers, String s) {
          try {
            final JsonNode root = objectMapper.readTree(s);
            if (root.isArray()) {

              // As with issues, the reply is written to per-id files and read back, so the
              // returned objects carry the 20-minute freshness flag.
              saveSubscriptions(root);

              List<ServicePlusSubscription> subscriptions = new ArrayList<ServicePlusSubscription>();
              int icount = root.size();
              for (int ci = 0; ci < icount; ci++) {
                ObjectNode mibnode = (ObjectNode) root.get(ci);
                if (mibnode != null) {
                  long iID = mibnode.get("id").longValue();
                  ServicePlusSubscription si = readSubscription(iID);
                  if (si != null) {
                    subscriptions.add(si);
                  }
                }
              }
              if (subscriptions.size() > 0) {
                sscb.onSubscriptionsLoaded(subscriptions);
              }
            }
          } catch (IOException e) {
            e.printStackTrace();
            sscb.onSubscriptionsFailed();
          }
        }

        @Override
        public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
          sscb.onSubscriptionsFailed();
        }
      });
    }


  }

  /**
   * Loads without forcing, so a fresh cached library can answer without a request.
   */
  public final void fetchLibrary() {
    this.loadLibrary(false);
  }

  /**
   * forceUpdate only skips the cache check below; that check runs only while no library is in
   * memory. Since initialize already restores a cached library, most calls go straight to the
   * network once the config has loaded.
   */
  public final void loadLibrary(boolean forceUpdate) {

    if (!this.initialized) {
      throw new IllegalStateException("ServicePlusManager has not been initialized");
    }

    // A call made while a library request is in flight does nothing and posts no event.
    if (!libraryLoading) {
      if (!forceUpdate && library == null) {

        // 1. try restoring the library from the local cache
        library = this.readLibrary();
        if (library != null) {

          // A fresh cache ends the call with a success event and no request. A stale one posts a
          // success event built with true, so the old library can be shown, and then goes on to
          // fetch.
          if (library.isUpToDate()) {
            // 2. the cached library is recent enough
            postSuccess(new ServicePlusGetLibraryCompleteEvent());
            return;

          }

          // the cached library can already be shown while the fresh one is loading
          postSuccess(new ServicePlusGetLibraryCompleteEvent(true));

        }
      }

      // Without a config only a failure event is posted, possibly right after the cached-library
      // success event.
      if(!appConfigLoaded){
        postFailure(new ServicePlusGetLibraryCompleteEvent(new IllegalStateException("Must receive AppConfig before hitting any other endpoints.")));


      }else{
        libraryLoading = true;

        String library_url = baseUrl + "v5/library";
        // With no token the parameter is left off entirely.
        if (sessionToken != null) {
          library_url += "?session_token=" + this.sessionToken;
        }

        httpClient.get(library_url, new TextHttpResponseHandler() {
          @Override
          public void onSuccess(int i, Header[] headers, String s) {
            libraryLoading = false;
            try {
              final JsonNode root = objectMapper.readTree(s);
              // The reply must be an object with an available_issues field to replace the cache.
              if (root.isObject() && root.get("available_issues") != null) {

                // The whole reply is written to lib.json as received.
                saveLibrary(root);
                // Keeps the expiry dates for later replies without them, which readLibrary
                // applies from the preference.
                if (root.hasNonNull("expiry_dates")) {
                  // Nesting the dates under their own key makes the stored string a partial
                  // Library JSON that readLibrary can merge with readerForUpdating.
                  ObjectNode expiryDates = objectMapper.createObjectNode();
                  expiryDates.set("expiry_dates", root.get("expiry_dates"));
                  context.getSharedPreferences("Expired_issues_pref", Context.MODE_PRIVATE).edit().putString("Expired_issues_key", expiryDates.toString()).apply();
                }

                // Reading back from disk runs the freshness check and filterExpiredProducts on the
                // new copy too.
                library = readLibrary();

                postSuccess(new ServicePlusGetLibraryCompleteEvent());


              } else {
                postFailure(new ServicePlusGetLibraryCompleteEvent(new IllegalStateException("Invalid JSON root node.")));


              }

            } catch (IOException e) {

              // A parse error posts a failure, and the in-memory library is left as it was.
              postFailure(new ServicePlusGetLibraryCompleteEvent(e));

              e.printStackTrace();

              // exception parsing the JSON
            }
          }

          @Override
          public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

            libraryLoading = false;
            postFailure(new ServicePlusGetLibraryCompleteEvent(new NetworkException(s, throwable)));

          }
        });

      }

    }

  }

  /**
   * Unlike the other endpoints, a missing config throws here instead of reporting through the
   * listener. Example URL: baseUrl + "v5/issues/42/mibs/3/download_complete?session_token=abc".
   */
  public final void reportDownloadComplete(long issueID, int mibIndex, final DownloadCompleteListener dcl) {

    if (!this.initialized) {
      throw new IllegalStateException("ServicePlusManager has not been initialized");
    }
    if (!appConfigLoaded) {
      throw new IllegalStateException("Must receive AppConfig before hitting any other endpoints.");
    }
    StringBuilder b = new StringBuilder(baseUrl + "v5/issues");
    b.append(File.separator).append(issueID).append(File.separator).append("mibs").append(File.separator).append(mibIndex).append(File.separator).append("download_complete");

    if (this.sessionToken != null) {
      b.append("?session_token=").append(sessionToken);
    }
    final String postCompletedUrl = b.toString();
    Log.d(TAG, "posting Download Complete: " + postCompletedUrl);
    // The listener gets false for any success reply, whether the body parses as a JSON object, a
    // JSON array or stays plain text, and true on failure.
    httpClient.post(null, postCompletedUrl, null, new JsonHttpResponseHandler() {
      @Override
      public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {

        dcl.onDownloadCompleteReported(false);


      }

      @Override
      public void onSuccess(int i, Header[] headers, JSONArray jsonArray) {
        dcl.onDownloadCompleteReported(false);

      }

      @Override
      public void onSuccess(int i, Header[] headers, String s) {
        dcl.onDownloadCompleteReported(false);
      }

      @Override
      public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
        dcl.onDownloadCompleteReported(true);


      }
    });

  }

  /**
   * Shared by postPurchase and submitPurchase so that both post to the same endpoint.
   */
  private String getPurchasesUrl() {

    StringBuilder b = new StringBuilder(baseUrl + "v5/purchases");
    return b.toString();
  }

  /**
   * Synchronous: the SyncHttpClient runs the request on the calling thread and returns only after
   * a handler has run, so callers need a background thread. Returns false without a loaded config.
   */
  public final boolean postPurchase(String productType, String signedData, String signature) {
    boolean result = false;
    if (!this.initialized) {
      throw new IllegalStateException("ServicePlusManager has not been initialized");
    }
    if (!appConfigLoaded) {
      return false;
    }


    String purchasesUrl = getPurchasesUrl();
    RequestParams ps = new RequestParams();

    try {
      // Each value is URL-encoded before it goes into the form; a null argument throws
      // NullPointerException from URLEncoder.encode.
      ps.put("google_receipt", URLEncoder.encode(signedData, "UTF-8"));
      ps.put("google_signature", URLEncoder.encode(signature, "UTF-8"));
      ps.put("purchase_type", URLEncoder.encode(productType, "UTF-8"));
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
      return false;
    }
    // A one-element array lets the anonymous handler pass the status back, since captured locals
    // must be final. If neither handler runs, it stays 0 and the method returns false.
    final int[] responseCode = new int[1];
    SyncHttpClient res = new SyncHttpClient();
    res.setUserAgent(this.userAgent);
    res.post(purchasesUrl, ps, new TextHttpResponseHandler() {
      @Override
      public void onSuccess(int statusCode, Header[] headers, String responseString) {
        responseCode[0] = statusCode;
      }

      @Override
      public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        responseCode[0] = statusCode;
      }
    });
    // Both 200 and 201 count as success here, while deleteSubscription accepts only 200.
    if (responseCode[0] == 200 || responseCode[0] == 201){
      result = true;
    }

    return result;
  }

  /**
   * Asynchronous counterpart of postPurchase. It fails at once through the listener when the
   * config has not loaded or the receipt or signature is null or empty.
   */
  public final void submitPurchase(String productType, String signedData, String signature , final PurchaseListener pl) {

    if (!this.initialized) {
      throw new IllegalStateException("ServicePlusManager has not been initialized");
    }
    if(!appConfigLoaded){
      pl.onPurchaseFailed();
    }else
    if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
      pl.onPurchaseFailed();
    } else {
      String purchasesUrl = getPurchasesUrl();
      RequestParams ps = new RequestParams();

      try {
        ps.put("google_receipt", URLEncoder.encode(signedData, "UTF-8"));
        ps.put("google_signature", URLEncoder.encode(signature, "UTF-8"));
        ps.put("purchase_type", URLEncoder.encode(productType, "UTF-8"));
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
        pl.onPurchaseFailed();
        return;
      }
      // Only the JSON-object success variant is overridden, so that is the only way the listener
      // hears of a completed purchase.
      httpClient.post(purchasesUrl, ps, new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
          try {

            // An exception thrown by the listener's own onPurchaseComplete is caught and turned
            // into onPurchaseFailed.
            pl.onPurchaseComplete(true);

          } catch (Exception e) {
            pl.onPurchaseFailed();
          }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            pl.onPurchaseFailed();
        }
      });
    }
  }

  /**
   * Synchronous like postPurchase: it blocks until the reply and returns true only for status 200.
   * A missing config returns false rather than throwing.
   */
  public final boolean deleteSubscription(String subscriptionID) {
    boolean result = false;
    if (!this.initialized) {
      throw new IllegalStateException("ServicePlusManager has not been initialized");
    }
    if (!appConfigLoaded) {
      return false ;
    }
    StringBuilder b = new StringBuilder();
    b.append(baseUrl).append("v5/purchases/delete");
    RequestParams ps = new RequestParams("google_subscription_id", subscriptionID);
    final int[] responseCode = new int[1];
    SyncHttpClient res = new SyncHttpClient();
      res.setUserAgent(this.userAgent);
      res.post(b.toString(), ps, new TextHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
          responseCode[0] = statusCode;
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
          responseCode[0] = statusCode;
        }
      });
      if (responseCode[0] == 200){
        result = true;
      }
  return result;
  }


  /**
   * Returns null when the file is missing or cannot be parsed. An issue is marked entitled only if
   * the in-memory library lists its id among the entitlements, so the library must be loaded first
   * for that flag to be set.
   */
  private ServicePlusIssue readIssue(long issueID) {
    File issueFile = new File(issueFilePath(issueID));
    if (!issueFile.exists()) {
      issueFile = null;
    }

    if (issueFile == null) return null;

    if (issueFile.exists()) {
      ServicePlusIssue tmp_issue = null;
      try {
        tmp_issue = objectMapper.readValue(issueFile, ServicePlusIssue.class);
        if (library != null && library.getEntitlements() != null) {
          if (library.getEntitlements().contains(tmp_issue.getId())) {
            tmp_issue.setEntitled(true);
          }
        }

        // cached files younger than 20 minutes count as up to date
        if ((issueFile.lastModified() + (1000 * 60 * 20)) > System.currentTimeMillis()) {
          // The limit is 1000 * 60 * 20 = 1,200,000 ms: a file written 19 minutes ago is fresh,
          // one written 21 minutes ago is stale.
          tmp_issue.setUpToDate(true);
        }

        return tmp_issue;
      } catch (JsonProcessingException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return null;
  }

  /**
   * Same cache lookup as readIssue, with the same 20-minute freshness test, but with no
   * entitlement check.
   */
  private ServicePlusSubscription readSubscription(long subscriptionID) {
    File subsctiptionFile = new File(subscriptionFilePath(subscriptionID));
    if (!subsctiptionFile.exists()) {
      subsctiptionFile = null;
    }

    if (subsctiptionFile == null) return null;

    if (subsctiptionFile.exists()) {
      ServicePlusSubscription tmp_subscription = null;
      try {
        tmp_subscription = objectMapper.readValue(subsctiptionFile, ServicePlusSubscription.class);



        if ((subsctiptionFile.lastModified() + (1000 * 60 * 20)) > System.currentTimeMillis()) {
          tmp_subscription.setUpToDate(true);
        }

        return tmp_subscription;
      } catch (JsonProcessingException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return null;
  }

  /**
   * For example id 42 maps to cacheDirectory + "42.json".
   */
  private String issueFilePath(long issueID) {
    return this.cacheDirectory + issueID + ".json";
  }

  /**
   * The ".sub.json" suffix keeps subscription 42 from overwriting issue 42 in the shared cache
   * directory.
   */
  private String subscriptionFilePath(long subscriptionID) {
    return this.cacheDirectory + subscriptionID + ".sub.json";
  }

  /**
   * Expects an array of objects that each have an id; each one replaces its own file. Elements
   * with id 0 are skipped, and an I/O error on one element is printed and the loop goes on with
   * the next.
   */
  protected final void saveIssues(JsonNode root) {
    int icount = root.size();
    for (int ci = 0; ci < icount; ci++) {
      ObjectNode mibnode = (ObjectNode) root.get(ci);
      if (mibnode != null) {
        int iID = mibnode.get("id").intValue();
        if (iID != 0) {
          JsonGenerator generator = null;
          try {
            File issueFile = new File(issueFilePath(iID));
            if (issueFile.exists()) {
              issueFile.delete();
            }
            // If createNewFile returns false, nothing is written and the old file is already gone.
            if (issueFile.createNewFile()) {
              generator = objectMapper.getFactory().createGenerator(issueFile, JsonEncoding.UTF8);
              objectMapper.writeTree(generator, mibnode);
            }
          } catch (JsonProcessingException e) {
            e.printStackTrace();
          } catch (IOException e) {
            e.printStackTrace();
          } finally {
            if (generator != null) {
              try {
                generator.close();
              } catch (IOException e) {
              }
            }
          }
        }
      }
    }
  }

  /**
   * Same steps as saveIssues, writing to the ".sub.json" files.
   */
  protected final void saveSubscriptions(JsonNode root) {
    int icount = root.size();
    for (int ci = 0; ci < icount; ci++) {
      ObjectNode mibnode = (ObjectNode) root.get(ci);
      if (mibnode != null) {
        int iID = mibnode.get("id").intValue();
        if (iID != 0) {
          JsonGenerator generator = null;
          try {
            File subscriptionFile = new File(subscriptionFilePath(iID));
            if (subscriptionFile.exists()) {
              subscriptionFile.delete();
            }
            if (subscriptionFile.createNewFile()) {
              generator = objectMapper.getFactory().createGenerator(subscriptionFile, JsonEncoding.UTF8);
              objectMapper.writeTree(generator, mibnode);
            }
          } catch (JsonProcessingException e) {
            e.printStackTrace();
          } catch (IOException e) {
            e.printStackTrace();
          } finally {
            if (generator != null) {
              try {
                generator.close();
              } catch (IOException e) {
              }
            }
          }
        }
      }
    }
  }

  private String libraryFilePath() {
    return this.cacheDirectory + "lib.json";
  }

  /**
   * Returns null rather than a File when lib.json does not exist, which both readLibrary and
   * setSessionToken check.
   */
  private File getLibraryFile() {
    File libraryInputFile = new File(this.libraryFilePath());
    if (!libraryInputFile.exists()) {
      libraryInputFile = null;
    }
    return libraryInputFile;
  }

  /**
   * Returns null if the file is missing or fails to parse. If parsing succeeds but merging the
   * stored expiry dates fails, it returns the library unfiltered. The freshness flag uses the same
   * 20-minute window as issues.
   */
  private Library readLibrary() {
    File libraryInputFile = getLibraryFile();

    if (libraryInputFile == null) return null;

    if (libraryInputFile.exists()) {

      Library _library = null;
      try {
        _library = objectMapper.readValue(libraryInputFile, Library.class);

        if ((libraryInputFile.lastModified() + (1000 * 60 * 20)) > System.currentTimeMillis()) {
          _library.setUpToDate(true);

        }
        // A reply without expiry data is filled from the dates saved by loadLibrary;
        // readerForUpdating changes _library in place, so the return value is not needed.
        if(_library.getExpiredProducts() == null){
          SharedPreferences sp = context.getSharedPreferences("Expired_issues_pref", Context.MODE_PRIVATE);
          String expiredIssuedString = sp.getString("Expired_issues_key", null);
          if(expiredIssuedString != null){
            objectMapper.readerForUpdating(_library).readValue(expiredIssuedString);
          }
        }
        _library = filterExpiredProducts(_library);


      } catch (JsonProcessingException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      }
      return _library;
    }
    return null;
  }


  /**
   * Removes each expired product whose expiry time has passed from both the available issues and
   * the entitlements. Dates must look like "yyyy-MM-dd'T'HH:mm:ss'Z'" and are read as UTC.
   */
  Library filterExpiredProducts(Library _library){
    if(_library.getExpiredProducts() != null){
      for (long expired_products : _library.getExpiredProducts()){
        long expired_issue_id = expired_products;
        long expired_issue_expiry_date = 0;
        try {
          String dateString = _library.getExpiredProductExpiryDate(expired_issue_id);
          SimpleDateFormat inputFormat = new SimpleDateFormat(
                  "yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
          inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
          Date date = inputFormat.parse(dateString);

          expired_issue_expiry_date = date.getTime() ;
          long timeNow = System.currentTimeMillis();
          // An expiry one second before now gives a negative difference and removes the id; an
          // expiry equal to now gives zero and keeps it.
          if ((expired_issue_expiry_date - timeNow) < 0){
            _library.getAvailableIssues().remove(Long.valueOf(expired_issue_id));
            _library.getEntitlements().remove(Long.valueOf(expired_issue_id));

          }
        } catch (ParseException e) {
          // An unparseable date ends the loop, so only the ids handled before it are removed.
          e.printStackTrace();
          Log.d(TAG, "Received non parseble date-string form subscription api.");
          return _library;
        }

      }
    }
    return _library;
  }

  /**
   * Replaces lib.json with the full reply by deleting and then recreating it; write errors are
   * only printed.
   */
  protected final void saveLibrary(JsonNode root) {
    JsonGenerator generator = null;
    try {
      File libFile = new File(libraryFilePath());
      if (libFile.exists()) {
        libFile.delete();
      }
      if (libFile.createNewFile()) {
        generator = objectMapper.getFactory().createGenerator(libFile, JsonEncoding.UTF8);
        objectMapper.writeTree(generator, root);
      }
    } catch (JsonProcessingException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      if (generator != null) {
        try {
          generator.close();
        } catch (IOException e) {
        }
      }
    }
  }

  private String appConfigFilePath() {
    return this.cacheDirectory + "appconf.json";
  }

  /**
   * Always returns the config marked not up to date, so a disk copy never passes as fresh;
   * fetchAppConfig sets the flag after a network refresh.
   */
  private AppConfig readAppConfig() {
    File configFile = new File(appConfigFilePath());
    if (!configFile.exists()) {
      configFile = null;
    }
    if (configFile == null) return null;

    if (configFile.exists()) {
      AppConfig tmp_app_config = null;
      try {
        tmp_app_config = objectMapper.readValue(configFile, AppConfig.class);
        tmp_app_config.setUpToDate(false);
        return tmp_app_config;
      } catch (JsonProcessingException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return null;
  }

  /**
   * Stores the whole config reply in appconf.json, replacing the previous file; errors are printed
   * and the old file may already be deleted.
   */
  protected final void saveAppConfig(JsonNode root) {
    JsonGenerator generator = null;
    try {
      File configFile = new File(appConfigFilePath());
      if (configFile.exists()) {
        configFile.delete();
      }
      if (configFile.createNewFile()) {
        generator = objectMapper.getFactory().createGenerator(configFile, JsonEncoding.UTF8);
        objectMapper.writeTree(generator, root);
      }

    } catch (JsonProcessingException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      if (generator != null) {
        try {
          generator.close();
        } catch (IOException e) {
        }
      }
    }
  }

}
