/*
 * Runs the launch screen: it records device and package identifiers in SwingVariable, then either
 * forwards straight to an existing WebActivity or shows the splash layout, sets up notification
 * channels and SDKs, and starts a timed background thread. When that thread finishes, it either
 * opens WebActivity with fixed URLs or posts device info and fetches init JSON from the API
 * server; that JSON is cached in default SharedPreferences under "initData" and reused when the
 * request fails. loadInitData turns the init JSON into "homeUrl" and "firstRunUrl" preferences,
 * and isFirstRun decides first-run status by comparing the package's install time with a stored
 * date. Every launch of WebActivity forwards the incoming intent data, the "url" extra and the
 * "push_data" extra.
 */
package com.syrorex.webapp.activity;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.FacebookSdk;
import com.onesignal.OneSignal;
import com.syrorex.system.variable.Variable;
import com.syrorex.webapp.DetectConnection;
import com.syrorex.webapp.R;
import com.syrorex.webapp.system.resource.SwingSingleton;
import com.syrorex.webapp.system.resource.SwingVariable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class Splash extends AppCompatActivity {

    /**
     * Package-named private preferences that hold only the "firstrun" flag; the URLs, install date
     * and cached init JSON go to the default SharedPreferences instead.
     */
    public SharedPreferences prefs = null;
    public LinearLayout api_error_layout;
    public Button error_retry_buttotn;
    public TextView error_code_textview;
    /**
     * onCreate sets this to true before calling loadApp, so onResume's branch runs only while it
     * is false.
     */
    public boolean isAvailableNetwork = false;

    public Timer internetTimer = new Timer();
    public Context mContext;

    /**
     * Built when the instance is created, before onCreate runs, from whatever server base
     * SwingVariable holds at that moment.
     */
    public String initRequestUrl = SwingVariable.getSwingAPIServerHttpUrl("/webview/v3_webview_init");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These globals are read later by the request headers and bodies in updateDeviceInfo and
        // requestForHomeUrl, so they must be set before either request is built.
        SwingVariable.ANDROID_PACKAGE_NAME = getPackageName();
        SwingVariable.ANDROID_ID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        // A "url" extra overrides INIT_LOAD_URL, and each launch path below passes it on to
        // WebActivity as the same extra.
        String dataUrl = getIntent().getStringExtra("url");
        if(dataUrl != null) {
            SwingVariable.INIT_LOAD_URL = dataUrl;
        }

        // Only the first Splash instance is recorded; later instances leave the stored one in
        // place.
        if(SwingSingleton.getInstance().getLaunchActivity() == null) {
            SwingSingleton.getInstance().setLaunchActivity(this);
        }
        // When a WebActivity already exists, this Splash does no splash work: it hands the intent
        // on and finishes, and the early return skips layout, channels and SDK setup.
        if(SwingSingleton.getInstance().getWebActivity() != null) {
            Intent intent = new Intent(this, WebActivity.class);
            if(getIntent() != null && getIntent().getData() != null) {
                intent.setData(getIntent().getData());
            }
            if(SwingVariable.INIT_LOAD_URL != null) {
                intent.putExtra("url", SwingVariable.INIT_LOAD_URL);
            }
            // putExtra accepts a null value, so an intent without "push_data" still passes the
            // key, with null as its value.
            intent.putExtra("push_data",getIntent().getStringExtra("push_data"));

            if(SwingSingleton.getInstance().getLaunchActivity() != null) {
                SwingSingleton.getInstance().getLaunchActivity().startActivity(intent);
            }
            else {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
            finish();
            return;
        }

        // The layout is inflated only on the full path, because the findViewById calls below
        // depend on it.
        setContentView(R.layout.activity_splash);


        // Create notification channel for Android 8.0 or higher
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
           // NotificationChannel exists only from API 26, hence the version guard; creating a
           // channel whose ID already exists does not add a duplicate, so this can safely run on
           // each launch.
           NotificationManager notificationManager =
                   (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            String channelId = "channel_id";
            String channelName = "channel_name";
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);

            String fcmChannelId = "com.syrorex.custom.ANDROID";
            String fcmChannelName = "com.syrorex.custom.ANDROID";
            NotificationChannel fcmChannel = new NotificationChannel(fcmChannelId, fcmChannelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(fcmChannel);
        }

        try {
            // A failure to set the fullscreen flag is logged and startup goes on.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // First launch check
        prefs = getSharedPreferences(SwingVariable.ANDROID_PACKAGE_NAME, MODE_PRIVATE);

        // Copies the app ID into the shared Variable class before the SDKs start, so both hold the
        // same ID.
        Variable.APP_ID = SwingVariable.APP_ID;
        Variable.TMP_PW = "@wd";
        // OneSignal receives the context first and the app ID second; both SDKs get the
        // application context, not this activity.
        OneSignal.initWithContext(getApplicationContext());
        OneSignal.setAppId(SwingVariable.APP_ID);
        FacebookSdk.sdkInitialize(getApplicationContext());

        // Found by resource name at runtime, so the flag depends only on whether a drawable called
        // "custom_loading" is packaged.
        SwingVariable.IS_EXIST_CUSTOM_LOADING_ICON = isResourceExist(this, "custom_loading");


        // The retry views come from activity_splash; they must be looked up after setContentView,
        // or these calls return null.
        error_retry_buttotn = findViewById(R.id.error_retry_btn);
        api_error_layout = findViewById(R.id.api_error_layout);
        error_code_textview = findViewById(R.id.error_code);

        // request retry btn
        error_retry_buttotn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(DetectConnection.checkInternetConnection(mContext)) {
                    // Show no Connection error message
                    Toast.makeText(getApplicationContext(), getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    requestForHomeUrl(initRequestUrl);
                }

            }
        });

        // Assigned after the click listener is registered but before loadApp, and read later by
        // onClick, onResume and readInitDataFromLocal, none of which runs before this line.
        mContext = getApplicationContext();

        isAvailableNetwork = true;

        // Thread for displaying the SplashScreen
        loadApp();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(!isAvailableNetwork) {

            boolean isConnection = DetectConnection.checkInternetConnection(mContext);
            if(isConnection) {
                // Show no Connection error message
                Toast.makeText(getApplicationContext(), getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
                return;
            } else {

                isAvailableNetwork = true;
                loadApp();
            }

        }
    }

    /**
     * Waits out SPLASH_TIMEOUT on a new thread, then picks the launch route; all routing is in the
     * finally block, so it runs even if the sleep is interrupted.
     */
    public final void loadApp() {

        final int splashTimeOut = SwingVariable.SPLASH_TIMEOUT;

        Thread splashThread = new Thread() {
            // Counts elapsed milliseconds in steps of 100; it is a field of the anonymous thread,
            // so every loadApp call starts again from 0.
            public int wait = 0;

            @Override
            public void run() {
                try {
                    super.run();
                    // SplashScreen show time
                    if (splashTimeOut > 0) {
                        // The wait rounds up to the next 100 ms: a timeout of 2500 gives 25
                        // sleeps, and 2550 gives 26, or 2600 ms. A timeout of zero or less skips
                        // the wait.
                        while (wait < splashTimeOut) {
                            sleep(100);
                            wait += 100;
                        }
                    }

                } catch (Exception e) {
                    // interrupted while waiting; launch anyway
                } finally {
                    // The flag defaults to true while "firstrun" is absent, and only isFirstRun
                    // writes it as false, so IS_FIRST_RUN stays set until that write happens.
                    if (prefs.getBoolean("firstrun", true)) {
                        SwingVariable.IS_FIRST_RUN = true;
                    }

                    // WebView-only permanent mode skips the server and takes its URLs straight
                    // from SwingVariable.
                    if (SwingVariable.IS_WEBVIEW_ONLY && SwingVariable.IS_PERMERNENT) {

                        // isFirstRun writes prefs as a side effect, so it is called exactly once
                        // on this route.
                        if (isFirstRun()) {
                            SwingVariable.IS_FIRST_RUN = true;
                            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("firstRunUrl", SwingVariable.WEBVIEW_FIRST_RUN_SRC).apply();
                            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("homeUrl", SwingVariable.WEBVIEW_LOAD_SRC).apply();
                        }
                        else {
                            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("homeUrl", SwingVariable.WEBVIEW_LOAD_SRC).apply();
                        }

                        // startActivity and finish are called from the splash thread here, not the
                        // main thread.
                        Intent intent = new Intent(Splash.this, WebActivity.class);
                        if(getIntent() != null && getIntent().getData() != null) {
                            intent.setData(getIntent().getData());
                        }
                        if(SwingVariable.INIT_LOAD_URL != null) {
                            intent.putExtra("url", SwingVariable.INIT_LOAD_URL);
                        }
                        intent.putExtra("push_data", getIntent().getStringExtra("push_data"));
                        startActivity(intent);
                        Splash.this.finish();
                    } else {
                        // Call API Server to get a Url
                        updateDeviceInfo();
                        // Both requests go out from the splash thread, but Volley runs their
                        // listeners on the main thread, which the UI work in the responses needs.
                        requestForHomeUrl(initRequestUrl);
                        System.out.println("load request Url");
                    }
                }

            }

        };

        splashThread.start();

    }

    /**
     * Fallback used when the init request fails: it rebuilds the init data from the cached
     * "initData" string and launches WebActivity. With no cached copy it does not navigate and
     * falls back to the same connection check the retry button uses.
     */
    public final void readInitDataFromLocal() {
        try {
            String initDataString = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("initData", "");
            if(initDataString == null || "".equals(initDataString)) {
                // request

                if (DetectConnection.checkInternetConnection(mContext)) {
                    // Show no Connection error message
                    Toast.makeText(getApplicationContext(), getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    requestForHomeUrl(initRequestUrl);
                }
                return;
            }
            // Malformed cached JSON throws here and is only logged, so the splash screen stays up.
            JSONObject initDataObj = new JSONObject(initDataString);
            SwingSingleton.getInstance().setInitData(initDataObj);

            // loadInitData reads from the singleton, so setInitData must come first.
            loadInitData();

            Intent intent = new Intent(Splash.this, WebActivity.class);
            if (getIntent() != null && getIntent().getData() != null) {
                intent.setData(getIntent().getData());
            }
            if (SwingVariable.INIT_LOAD_URL != null) {
                intent.putExtra("url", SwingVariable.INIT_LOAD_URL);
            }

            intent.putExtra("push_data", getIntent().getStringExtra("push_data"));
            startActivity(intent);

            finish();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads init JSON in the form main_home → {menuFlag, linkUrl, linkMeta}, where linkMeta is
     * itself a JSON string, and stores "homeUrl", plus "firstRunUrl" on a first run. A missing
     * main_home key or field throws JSONException before anything is stored.
     */
    public final void loadInitData() {
        // to apply the main home url setting permanently
    try {
        JSONObject mainHomeJSONObj = (JSONObject) SwingSingleton.getInstance().getInitData().get("main_home");
        String menuFlag = mainHomeJSONObj.getString("menuFlag");
        String linkUrl = mainHomeJSONObj.getString("linkUrl");
        String linkMetaString = mainHomeJSONObj.getString("linkMeta");

        // Stays null unless linkMeta parses and has webviewSpecificUrlYn equal to "Y"; a bad
        // linkMeta is printed and treated as no first-run URL.
        String firstRunUrl = null;
        try {
            JSONObject metaLinkJsonObj = new JSONObject(linkMetaString);
            if (metaLinkJsonObj.has("webviewSpecificUrlYn") && "Y".equals(metaLinkJsonObj.getString("webviewSpecificUrlYn"))) {
                firstRunUrl = metaLinkJsonObj.getString("webviewUrlFirstRun");
            }
        } catch (Exception e) {
            System.out.println(e);
        }

        // Any menuFlag other than "MAIN_HOME" leaves both stored URLs as they were.
        if ("MAIN_HOME".equals(menuFlag)) {

            // isFirstRun is checked before firstRunUrl, so its preference writes happen even when
            // no first-run URL exists.
            if (isFirstRun() && firstRunUrl != null) {
                SwingVariable.IS_FIRST_RUN = true;
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("firstRunUrl", firstRunUrl).apply();
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("homeUrl", linkUrl).apply();
            } else {
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("homeUrl", linkUrl).apply();
            }
        }
    } catch(JSONException e) {
        e.printStackTrace();
    }
    }


    /**
     * Returns true the first time it runs after an install and marks "firstrun" false. It stores
     * the package's firstInstallTime as text and compares it on later calls. If either exception
     * is caught, it returns false and stores nothing.
     */
    public final boolean isFirstRun() {
        boolean bIsFirstRun = false;
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            long firstInstallTime = packageInfo.firstInstallTime;

            // 10 × 60 × 1000 = 600000 ms.
            long diffMinutes = 10 * 60 * 1000; // to 10 minutes as a milliseconds

            String saveDateString = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("app_install_date", null);

            // No stored date means this is the first check since the preferences were created: the
            // install time is saved and a first run is reported.
            if (saveDateString == null) {
                String nowTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(firstInstallTime));
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("app_install_date", nowTimeFormat).apply();
                prefs.edit().putBoolean("firstrun", false).apply();
                bIsFirstRun = true;
            } else {

                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                        "yyyy/MM/dd HH:mm:ss");

                Date saveDate = simpleDateFormat.parse(saveDateString);
                // The stored text keeps only whole seconds, so for the same install the difference
                // stays under 1000 ms. Both format and parse use the default time zone, so they
                // agree.
                long diff = Math.abs(firstInstallTime - saveDate.getTime());

                // A reinstall moves firstInstallTime. For example, a 15-minute shift gives 900000
                // > 600000, so the new date is stored and a first run is reported again. Shifts of
                // 10 minutes or less are ignored.
                if (diff > diffMinutes) {
                    String nowTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(firstInstallTime));
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("app_install_date", nowTimeFormat).apply();
                    prefs.edit().putBoolean("firstrun", false).apply();
                    bIsFirstRun = true;
                }

            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return bIsFirstRun;
    }


    /**
     * Posts device details to the update-device endpoint without waiting for the result; the
     * response is only logged and an error only printed, so launch flow never depends on it.
     */
    public final void updateDeviceInfo() {

        String initRequestUrl = SwingVariable.getSwingAPIServerHttpUrl("/app_device/update-device");

        StringRequest stringRequest = new StringRequest(Request.Method.POST, initRequestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("Ret:", response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("error");
            }
        }) {

            @Override
            public Map getParams() {
                // Volley form-encodes this map as the POST body; deviceInfor carries the device
                // fields as one JSON string.
                Map params = new HashMap<String, String>();
                params.put("appId", SwingVariable.APP_ID);
                params.put("platform", "AND");

                // get some device information
                String manufacturer = Build.MANUFACTURER;
                String model = Build.MODEL;
                int version = Build.VERSION.SDK_INT;
                String versionRelease = Build.VERSION.RELEASE;
                String radio_version = Build.getRadioVersion();

                PackageInfo pInfo = null;
                try {
                    pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                String versionName = pInfo.versionName;

                JSONObject rJsonObj = new JSONObject();
                try {
                    rJsonObj.put("model", model);
                    rJsonObj.put("sdk_version", version);
                    rJsonObj.put("version_release", versionRelease);
                    rJsonObj.put("manufacturer", manufacturer);
                    rJsonObj.put("app_version", versionName);
                    rJsonObj.put("radio_version", radio_version);
                    rJsonObj.put("package_name", pInfo.packageName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                params.put("deviceInfor", rJsonObj.toString());
                params.put("uuid",SwingVariable.ANDROID_ID);
                params.put("metaValue", "");
                return params;
            }

            //pass headers if you have to pass
            @Override
            public Map getHeaders() {
                // The same three identifying headers that requestForHomeUrl sends.
                Map params = new HashMap<String, String>();
                params.put("app-id", SwingVariable.APP_ID);
                params.put("uuid",SwingVariable.ANDROID_ID);
                params.put("package_name",SwingVariable.ANDROID_PACKAGE_NAME);
                return params;
            }
        };

        // Each call makes its own queue, and the finished listener stops it after its single
        // request.
        RequestQueue queue = Volley.newRequestQueue(this);

        // Volley adds timeout × multiplier to the timeout on each retry, so with 1.0 it doubles:
        // up to four attempts with timeouts of 2000, 4000, 8000 and 16000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(2000, 3, 1.0f));
        queue.add(stringRequest);
        queue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<String>() {
            @Override
            public void onRequestFinished(Request<String> request) {
                queue.stop();
            }
        });
    }
/**
 * getIdentifier returns 0 when no drawable of that name exists in the package, so a zero means
 * absent; any exception also counts as absent.
 */
public boolean isResourceExist(Context context, String id) {
    try {
        return context.getResources().getIdentifier(id, "drawable", context.getPackageName()) != 0;
    } catch (Exception e) {
        return false;
    }
}

 /**
  * Fetches init JSON for this app and, on success, caches it, applies it through loadInitData and
  * opens WebActivity. On a network or HTTP error it falls back to readInitDataFromLocal.
  */
 public final void requestForHomeUrl(String api_link) {

        // current app version
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String versionName = pInfo.versionName;

        if(SwingVariable.IS_PREVIEW_MODE || !SwingVariable.APP_ID.equals("YOUR_APP_ID")) {
            versionName = "0.1"; // fixed version in preview mode or for other app ids
        }

        // The query holds the app ID, PT_TYPE as menu, the version and a fixed platform, e.g.
        // "…/webview/v3_webview_init?app=<APP_ID>&menu=<PT_TYPE>&version_value=0.1&platform=AND".
        String initAppUrl = api_link + "?app=" + SwingVariable.APP_ID + "&menu=" + SwingVariable.PT_TYPE + "&version_value=" + versionName +"&platform=AND";

        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, initAppUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("Ret:", response);

                        try {
                            // The raw response is cached only after it parses as JSON, so
                            // "initData" never holds text that failed to parse.
                            JSONObject initDataJson = new JSONObject(response);
                            SwingSingleton.getInstance().setInitData(initDataJson);
                            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("initData", response).apply();

                            // Must follow setInitData, since loadInitData reads the singleton.
                            loadInitData();

                            Intent intent = new Intent(Splash.this, WebActivity.class);
                            if (getIntent() != null && getIntent().getData() != null) {
                                intent.setData(getIntent().getData());
                            }
                            if (SwingVariable.INIT_LOAD_URL != null) {
                                intent.putExtra("url", SwingVariable.INIT_LOAD_URL);
                            }

                            intent.putExtra("push_data", getIntent().getStringExtra("push_data"));
                            startActivity(intent);
                            Splash.this.finish();
                        } catch(JSONException e) {
                            // A parse failure is only logged: nothing is cached, the error
                            // listener is not called, and the splash stays on screen.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Volley errors include timeouts after all retries have been used, so the fallback
                // runs only after the retry policy below is exhausted.
                readInitDataFromLocal();
            }
        }) {

            //pass headers if you have to pass
            @Override
            public Map getHeaders() {
                Map params = new HashMap<String, String>();
                params.put("app-id", SwingVariable.APP_ID);
                params.put("uuid",SwingVariable.ANDROID_ID);
                params.put("package_name",SwingVariable.ANDROID_PACKAGE_NAME);
                return params;
            }
        };

        RequestQueue queue = Volley.newRequestQueue(this);

        // With no cache there is nothing to fall back on, so the request gets longer timeouts
        // (2000 then 4000, then 8000 ms over three attempts); with a cache it gives up sooner (500
        // then 1000 ms over two attempts) and uses the cached data.
        String initDataString = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("initData", "");
        if(initDataString == null || "".equals(initDataString)) {
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(2000, 2, 1.0f));
        }
        else {
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(500, 1, 1.0f));
        }
        queue.add(stringRequest);
        queue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<String>() {
            @Override
            public void onRequestFinished(Request<String> request) {
                // Stops this call's private queue once the request completes, whether it succeeded
                // or failed.
                queue.stop();
            }
        });
    }

    /**
     * Defers to the superclass only; no permission requests are handled here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Defers to the superclass only; no activity results are handled here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

}
