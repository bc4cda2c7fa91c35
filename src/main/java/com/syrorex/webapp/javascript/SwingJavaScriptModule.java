/*
 * Exposes native Android features to the JavaScript of a WebView page, with one public method for
 * each bridge call. WebView runs bridge calls on a background thread, so any step that touches
 * views, the WebView or an activity is handed to webView.post or runOnUiThread. Results go back to
 * the page asynchronously: the code builds a JavaScript call, usually
 * swingWebViewPlugin.callBackInterfaceByApp with the method's name, and evaluates it on the
 * WebView. Several methods share state: the static settings in SwingVariable, the preferences file
 * "MySharedPref" used by setVariable, loadVariable and getVariable, and a text-to-speech engine
 * created on first use. The in-app purchase helper and the Facebook event helper are optional and
 * may be null.
 */
package com.syrorex.webapp.javascript;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.UiModeManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.FacebookSdk;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.onesignal.OneSignal;
import com.syrorex.plugin.SwingLoginPluginModule;
import com.syrorex.utils.SwingUtils;
import com.syrorex.webapp.R;
import com.syrorex.webapp.activity.BaseMainActivity;
import com.syrorex.webapp.activity.Splash;
import com.syrorex.webapp.activity.WebActivity;
import com.syrorex.webapp.javascript.facebook.FacebookEventHelper;
import com.syrorex.webapp.system.resource.SwingSingleton;
import com.syrorex.webapp.system.resource.SwingVariable;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridge object whose annotated methods the page calls by name; overloads with the same name are
 * told apart by how many arguments the page passes.
 */
public class SwingJavaScriptModule {
    /**
     * Many methods cast this context to WebActivity, BaseMainActivity or Activity. Those that
     * check with instanceof first do nothing at all when the context is another type.
     */
    public Context webViewContext;
    public WebView webView;
    /**
     * Starts as null; the first speakOutViaTTS call creates it, and later calls reuse the same
     * engine.
     */
    public TextToSpeech tts;
    /**
     * Set in the constructor, so the null checks in the login methods only matter if something
     * later clears the field.
     */
    public SwingLoginPluginModule loginPluginModule;
    /**
     * Stays null when the reflective load in the constructor fails, and every purchase method then
     * does nothing.
     */
    public InAppModuleInterface inAppModuleInterface;
    /**
     * Stays null unless the Facebook SDK was already initialized when this object was built; the
     * event methods then fail inside their try blocks and only print the exception.
     */
    public FacebookEventHelper facebookEventHelper;

    /**
     * Stores the context and WebView that every later callback uses, creates the login module, and
     * builds the optional helpers; it must run before the page can call any bridge method.
     */
    public SwingJavaScriptModule(Context webViewContext, WebView webView){
        this.webView = webView;
        this.webViewContext = webViewContext;
        loginPluginModule = new SwingLoginPluginModule();
        // This check runs only once, at construction, so initializing the SDK later does not
        // create the helper.
        if(FacebookSdk.isInitialized()){
            this.facebookEventHelper = new FacebookEventHelper(webViewContext);
        }
        try {
            // The helper is looked up by class name and built through its (Context, WebView)
            // constructor, so the app still works without it; each failure is ignored and leaves
            // inAppModuleInterface null.
            Class<?> aClass = Class.forName("com.syrorex.webapp.javascript.InAppModuleHelper");
            Constructor<?> ctr = aClass.getConstructor(Context.class, WebView.class);
            inAppModuleInterface = (InAppModuleInterface) ctr.newInstance(webViewContext, webView);
        } catch (ClassNotFoundException ignored) {
        } catch (InvocationTargetException ignored) {
        } catch (IllegalAccessException ignored) {
        } catch (InstantiationException ignored) {
        } catch (NoSuchMethodException ignored) {
        } catch (Exception ignored) {

        }
    }

    @JavascriptInterface
    public void doClosePopup() {

        try {
            // The Runnable runs on the activity held by SwingSingleton, but the work casts
            // webViewContext itself to WebActivity. A failed cast or a missing activity is only
            // printed.
            SwingSingleton.getInstance().getWebActivity().runOnUiThread(new Runnable()
            {
                public void run()
                {
                    ((WebActivity)webViewContext).closeSubWebView(null);
                }
            });

        } catch (Exception e) {
            System.out.println(e);
        }
    }

    @JavascriptInterface
    public void doExitApp() {
        try {

            // Finishes this activity and every activity under it in the same task; only after that
            // is the process ended. Any exception is dropped, so the page gets no reply.
            ActivityCompat.finishAffinity(((WebActivity)webViewContext));
            System.runFinalizersOnExit(true);
            System.exit(0);
        }  catch (Exception exception) {
        }
    }

    @JavascriptInterface
    public void requestPermission(String permission_name) {

        // When the permission is missing, only the system dialog is started, with request code
        // 9004, and this method posts no callback itself. When it is already granted, the page's
        // stored callback gets "granted" at once.
        if (ContextCompat.checkSelfPermission(webViewContext, permission_name) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(SwingSingleton.getInstance().getWebActivity(), new String[]{permission_name}, 9004);

        } else {
            webView.post(() -> {
                // The callback is read from callbackStore under the key 'requestPermission', so
                // the page must have stored a function there before making the call.
                webView.evaluateJavascript("swingWebViewPlugin.callbackStore['requestPermission']('" + "granted" + "')",
                        null);

            });
        }


    }

    @JavascriptInterface
    public void checkPermission(String permission_name) {
        boolean isGranted;
        // Unlike requestPermission, this always answers, with "granted" or "denied", through
        // callbackStore['checkPermission'].
        if (ContextCompat.checkSelfPermission(webViewContext, permission_name) == PackageManager.PERMISSION_GRANTED) {
            isGranted = true;
        } else {
            isGranted = false;
        }

        webView.post(() -> {
            webView.evaluateJavascript("swingWebViewPlugin.callbackStore['checkPermission']('" + (isGranted ? "granted" : "denied") + "')",
                    null);

        });
    }

    @JavascriptInterface
    public void updateAppForToolbar(String isToolbar, String isAutoHideToolbar) {

        // The toolbar flags are static SwingVariable settings that updateAppForUi reads, so both
        // the write and the refresh run on the UI thread, in that order.
        SwingSingleton.getInstance().getWebActivity().runOnUiThread(new Runnable()
        {
            public void run()
            {
                // Only the exact string "Y" counts as true. For example ("Y","N") shows the
                // toolbar without auto-hide, while ("N","Y") hides it and still forces auto-hide
                // off.
                if ("Y".equals(isToolbar)) {
                    // 툴바 보여주기
                    SwingVariable.IS_HIDE_TOOLBAR = false;
                    SwingVariable.IS_AUTOHIDE_TOOLBAR = "Y".equals(isAutoHideToolbar);

                } else {
                    // 툴바 안보여주기
                    SwingVariable.IS_HIDE_TOOLBAR = true;
                    SwingVariable.IS_AUTOHIDE_TOOLBAR = false;

                }

                // Re-applies the UI from the flags just written; without this call the new values
                // would stay unused until something else refreshes the UI.
                SwingSingleton.getInstance().getWebActivity().updateAppForUi();
            }
        });


    }

    @JavascriptInterface
    public void openBrowser(String url) {

        try {
            // Opens the URL in a Custom Tab with a white toolbar taken from the color resources.
            // Any failure, including a bad URL or no matching browser, is swallowed and the page
            // gets no reply.
            CustomTabsIntent.Builder customTabsIntentBuilder = new CustomTabsIntent.Builder();
            customTabsIntentBuilder.setToolbarColor(ContextCompat.getColor(webViewContext, R.color.white));

            CustomTabsIntent customTabsIntent = customTabsIntentBuilder.build();
            openCustomTab(webViewContext,customTabsIntent, Uri.parse(url));
        } catch (Exception ignored){
            System.out.print("test");
        }
    }

    @JavascriptInterface
    public void setVariable(String key, String value) {
        try {
            // This is the same file that loadVariable and getVariable read, so a value written
            // here can be read back under the same key.
            SharedPreferences sharedPreferences = webViewContext.getSharedPreferences("MySharedPref",
                    Context.MODE_PRIVATE);  // 실질적으로 저장하는 파일명은 같음
            SharedPreferences.Editor myEdit = sharedPreferences.edit();
            myEdit.putString(key,value);
            // apply writes to disk in the background, and the value is already visible to reads
            // made later through the same preferences.
            myEdit.apply();
        } catch (Exception ignored){

        }
    }

    @JavascriptInterface
    public void addFbEvent(String key) {

        try {
            // Logs a named event without a value; when the helper is null the call fails here and
            // is only printed.
            facebookEventHelper.writeLog(key);
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    @JavascriptInterface
    public void addFbEventWithValue(String key, String value) {

        try {
            // The value arrives as text and is parsed here: "9.99" becomes 9.99, and text that is
            // not a number throws NumberFormatException, which is caught and printed so no event
            // is logged.
            facebookEventHelper.writeLog(key, Double.valueOf(value));
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    @JavascriptInterface
    public void addFbEventWithParams(String key, String value, String params) {

        try {
            // Same parsing as addFbEventWithValue; params is passed on to the helper still as raw
            // text.
            facebookEventHelper.writeLog(key, Double.valueOf(value), params);
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    /**
     * Replies with the stored value itself as a JavaScript string argument, which differs from
     * getVariable's JSON wrapper.
     */
    @JavascriptInterface
    public void loadVariable(String key) {
        try {
            SharedPreferences pref = webViewContext.getSharedPreferences("MySharedPref",
                    Context.MODE_PRIVATE); // 실질적으로 데이터를 가져오는 파일 명은 같음!!
            // A missing key yields the empty string, so the page cannot tell a missing key from a
            // stored empty value.
            String value = pref.getString(key,"");
            // quote adds double quotes and escapes the text, so a stored value He said "hi"
            // arrives as the literal "He said \"hi\"".
            String callBack = "swingWebViewPlugin.callBackInterfaceByApp('loadVariable'," + JSONObject.quote(value) + ")";
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.evaluateJavascript(callBack, null);
                }
            });
        } catch (Exception ignored) {
            System.out.print("test");
        }
    }

    /**
     * Replies with the value wrapped in a JSON object under "value", and the JSON text is then
     * passed as a single string argument.
     */
    @JavascriptInterface
    public void getVariable(String key) {
        try {
            SharedPreferences pref = webViewContext.getSharedPreferences("MySharedPref",
                    Context.MODE_PRIVATE); // 실질적으로 데이터를 가져오는 파일 명은 같음!!
            String value = pref.getString(key,"");

            JSONObject rJsonObj = new JSONObject();
            try {
                rJsonObj.put("value", value);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // For a stored value abc the page receives the string {"value":"abc"} and has to parse
            // it itself.
            String callBack = "swingWebViewPlugin.callBackInterfaceByApp('getVariable'," + JSONObject.quote(rJsonObj.toString()) + ")";
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.evaluateJavascript(callBack, null);


                }
            });

        } catch (Exception ignored) {
            System.out.print("test");
        }
    }

    @JavascriptInterface
    public void speakOutViaTTS(String text) {

        try {
            // Either of the two premium flags is enough; when both are false the call does nothing
            // and sends no callback.
            if( SwingVariable.IS_PREMIUM_EXTENSION || SwingVariable.IS_PREMIUM_EXT_TTS ) {

                // The first call creates the engine, which starts asynchronously. Its text is
                // spoken and the result reported inside onInit. Later calls skip all of this and
                // speak at once.
                if (tts == null) {
                    tts = new TextToSpeech(webViewContext, new TextToSpeech.OnInitListener() {
                        @Override
                        public void onInit(int status) {

                            JSONObject rJsonObj = new JSONObject();

                            if (status == TextToSpeech.SUCCESS) {
                                // Set the desired language
                                int result = tts.setLanguage(Locale.KOREA);
                                // An unsupported language is reported to the page with result
                                // false, yet the text is still passed to speak below.
                                if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                                    Log.e("TTS", "This Language is not supported");
                                    try {
                                        rJsonObj.put("result", false);
                                        rJsonObj.put("reason", "This Language is not supported");

                                    } catch (JSONException e) {
                                        throw new RuntimeException(e);
                                    }
                                } else {
                                    try {
                                        rJsonObj.put("result", true);
                                    } catch (JSONException e) {
                                        throw new RuntimeException(e);
                                    }

                                }
                                // the engine is ready only now: speak the text that created it
                                tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
                            } else {
                                Log.e("TTS", "Initialization Failed!");

                                try {
                                    rJsonObj.put("result", false);
                                    rJsonObj.put("reason", "Initialization Failed!");

                                } catch (JSONException e) {
                                    throw new RuntimeException(e);
                                }
                            }

                            // The JSON is inserted between single quotes rather than escaped, so
                            // the page receives text such as '{"result":true}'. Only the call that
                            // created the engine gets this callback.
                            String callBack = "swingWebViewPlugin.callBackInterfaceByApp('speakOutViaTTS','" + rJsonObj.toString() + "')";

                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    webView.evaluateJavascript(callBack, null);
                                }
                            });
                        }
                    });
                } else {
                    // QUEUE_FLUSH drops any speech still playing, so each call replaces the
                    // previous utterance instead of queueing after it.
                    tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
                }
            }

        } catch (Exception ignored) {
            System.out.print("test");
        }
    }

    /**
     * Pins the intent to the Chrome package and adds two webkit extras before launching. When
     * Chrome is absent, launchUrl throws, and openBrowser catches that.
     */
    public void openCustomTab(
            Context context, CustomTabsIntent customTabsIntent, Uri uri) {
        String packageName = "com.android.chrome";

        customTabsIntent.intent.putExtra("android.webkit.extra.JAVASCRIPT_ENABLED", true);
        customTabsIntent.intent.putExtra("android.webkit.extra.LOAD_WITH_OVERLAY", true);
        // Because the package is set, the URL cannot open in any other browser.
        customTabsIntent.intent.setPackage(packageName);
        customTabsIntent.launchUrl(context, uri);
    }

    /**
     * Creates a new device contact in three inserts: a raw contact, then a name row and a phone
     * row that both point to its id. It reports through swing2appPluginJs.callback, not the object
     * the other methods use.
     */
    @JavascriptInterface
    public void saveContact(String firstName, String familyName, String phoneNumber) {
        try {

            ContentValues values = new ContentValues();
            // Null account type and name store the contact on the device without a sync account.
            values.put(ContactsContract.RawContacts.ACCOUNT_TYPE, (String) null);
            values.put(ContactsContract.RawContacts.ACCOUNT_NAME, (String) null);
            Uri rawContactUri = webViewContext.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI
                    , values );
            // The id of the new raw contact links the data rows below to it. A null URI from the
            // insert makes parseId throw, which leads to the failure callback.
            long rawContactId = ContentUris.parseId(rawContactUri);

            // 이름 데이터 추가
            values.clear();
            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
            values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
            values.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, firstName);  // data2
            values.put(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, familyName); // data3
            webViewContext.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);

            values.clear();
            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
            values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneNumber); // data1
            // The number is always saved as a mobile number.
            values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);  // data2
            webViewContext.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);

            // Success is reported only after all three inserts have returned without throwing.
            String callBack = "swing2appPluginJs.callback('saveContact',true, null)";
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.evaluateJavascript(callBack, null);
                }
            });
        } catch (Exception e){
            System.out.print("test");

            // String.valueOf turns a null message into the text "null" before quoting, so the page
            // always gets a string as the third argument.
            String callBack = "swing2appPluginJs.callback('saveContact',false, "+JSONObject.quote(String.valueOf(e.getMessage()))+")";
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.evaluateJavascript(callBack, null);
                }
            });
        }
    }

    @JavascriptInterface
    public void hideStatusBar() {

        // Only a WebActivity context is used; any other context returns at once without a reply.
        Activity activity = null;
        if( webViewContext instanceof WebActivity) {
            activity = (Activity) webViewContext;
        }

        if(activity == null) {
            return;
        }

        final Activity finalActivity = activity;
        finalActivity.runOnUiThread(() -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) { // 안드로이드 11
                // The inset controller can be null, and then the status bar stays as it was.
                final WindowInsetsController insetsController = finalActivity.getWindow().getInsetsController();
                if (insetsController != null) {
                    insetsController.hide(WindowInsets.Type.statusBars());
                    // With this behavior a swipe shows the bars for a short time, and they hide
                    // again without a new call.
                    insetsController.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                }
            } else {
                // Older releases use the system UI visibility flag on the decor view instead.
                finalActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
        });
    }

    @JavascriptInterface
    public void showStatusBar() {

        Activity activity = null;
        if( webViewContext instanceof  WebActivity) {
            activity = (Activity) webViewContext;
        }

        if(activity == null) {
            return;
        }

        final Activity finalActivity = activity;
        // Mirrors hideStatusBar, except that the newer path does not change the bar behavior set
        // there.
        finalActivity.runOnUiThread(() -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) { // 안드로이드 11
                final WindowInsetsController insetsController = finalActivity.getWindow().getInsetsController();
                if (insetsController != null) {
                    insetsController.show(WindowInsets.Type.statusBars());
                }
            } else {
                // Setting SYSTEM_UI_FLAG_VISIBLE replaces every earlier flag on the decor view,
                // including fullscreen.
                finalActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        });
    }

    @JavascriptInterface
    public void clearNotificationList() {
        try {
            // Clears OneSignal's own notification records first; cancelAll then removes every
            // notification this app posted, including any OneSignal did not create.
            OneSignal.clearOneSignalNotifications();
            NotificationManager notificationManager = (NotificationManager) webViewContext.getSystemService(Activity.NOTIFICATION_SERVICE); // 알림 초기화
            notificationManager.cancelAll();
        } catch (Exception ignored) {

        }
    }

    @JavascriptInterface
    public void doExternalOpen(String url) {

        try {
            // Hands the URL to any app that handles ACTION_VIEW for it. If none exists, or the URL
            // is bad, the exception is swallowed and the page gets no reply.
            Intent goURL = new Intent(Intent.ACTION_VIEW);
            goURL.setData(Uri.parse(url));
            webViewContext.startActivity(goURL);
        } catch (Exception ignored){
            System.out.print("test");
        }
    }

    @JavascriptInterface
    public void doLogin(String userId, String userName) {
        try {

            if (loginPluginModule != null) {
                // The app id comes from the static SwingVariable setting, which doAppLoad can
                // change while the app runs.
                loginPluginModule.loginExternalUser(webViewContext, userId, userName, SwingVariable.APP_ID);
            }
        }
        catch(Exception ignored){

        }

    }

    @JavascriptInterface
    public void doLoginWithGroup(String userId, String userName, String groupNames) {
        try {

            if (loginPluginModule != null) {
                // Same as doLogin, with the group names passed on as one string.
                loginPluginModule.loginExternalUserWithGroup(webViewContext, userId, userName, groupNames, SwingVariable.APP_ID);
            }
        }
        catch(Exception ignored){

        }
    }


    @JavascriptInterface
    public void doLogout() {
        try {
            if (loginPluginModule != null) {
                loginPluginModule.logoutExternalUser(webViewContext);
            }
        }
        catch(Exception ignored){

        }
    }

    @JavascriptInterface
    public void getDeviceToken() {

    }


    @JavascriptInterface
    public void requestCallOnApp(String sParam) {

        try {
            // The request must be a JSON object with "url", "method" and "parameter". If any is
            // missing or sParam is not JSON, the catch at the end only prints, and the page gets
            // no callback.
            JSONObject requesetParams = new JSONObject(sParam);
            String url = requesetParams.get("url").toString();
            String method = requesetParams.get("method").toString();

            JSONObject sendParams = requesetParams.getJSONObject("parameter");

            int requestMethod = Request.Method.POST;
            // The method is compared without regard to case, and anything but "get" is sent as
            // POST; "PUT", for example, becomes a POST.
            if("get".equals(method.toLowerCase())) {
                requestMethod = Request.Method.GET;
                // Volley sends getParams() only in a POST body: a GET carries them in its query string
                Uri.Builder getUrl = Uri.parse(url).buildUpon();
                Iterator<String> keys = sendParams.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // getString turns each value into text, so a parameter {"page":2} adds page=2
                    // to the query string.
                    getUrl.appendQueryParameter(key, sendParams.getString(key));
                }
                url = getUrl.build().toString();
            }
            StringRequest stringRequest = new StringRequest(requestMethod, url,
                    new Response.Listener<String>()
                    {
                        @Override
                        public void onResponse(String response) {
                            Log.i("Ret:", response);
                            JSONObject rJsonObj = new JSONObject();
                            try {
                                rJsonObj.put("code", "200");
                                // A JSON body is embedded as an object and any other body as a
                                // string, so the page must expect either type under "response".
                                if(SwingUtils.isJSONValid(response)) {
                                    rJsonObj.put("response", new JSONObject(response));
                                } else {
                                    rJsonObj.put("response", response);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // The whole result is quoted into one string argument, for example
                            // {"code":"200","response":{"ok":true}}.
                            String callBack = "swingWebViewPlugin.callBackInterfaceByApp('requestCallOnApp'," + JSONObject.quote(rJsonObj.toString()) + ")";
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    webView.evaluateJavascript(callBack, null);
                                }
                            });
                        }
                    },
                    new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            JSONObject rJsonObj = new JSONObject();
                            try {
                                // 타임아웃 등에서는 HTTP 응답이 없음
                                if (error.networkResponse != null) {
                                    // The status code is sent as text, for example "404".
                                    rJsonObj.put("code", String.valueOf(error.networkResponse.statusCode));
                                }
                                // org.json removes a key whose value is null, so a timeout with no
                                // message and no response reaches the page as the empty object {}.
                                rJsonObj.put("response", error.getMessage());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            String callBack = "swingWebViewPlugin.callBackInterfaceByApp('requestCallOnApp'," + JSONObject.quote(rJsonObj.toString()) + ")";
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    webView.evaluateJavascript(callBack, null);
                                }
                            });

                        }
                    }
                    ){
                @Override
                public Map<String, String> getParams()
                {
                    // The parameter object's values become form fields in the request body; the
                    // cast expects every value to be a JSON string.
                    Map<String, String> params = new HashMap<String, String>();
                    Iterator<String> keys = sendParams.keys();


                    while (keys.hasNext()) {
                        String key = keys.next();
                        try {
                            String value = (String) sendParams.get(key);
                            params.put(key, value);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    return params;
                }

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<String, String>();

                    // Every request carries the app id, the device id and the package name as
                    // headers, read from SwingVariable at the moment the request is sent.
                    params.put("app-id", SwingVariable.APP_ID);
                    params.put("uuid", SwingVariable.ANDROID_ID);
                    params.put("package_name", SwingVariable.ANDROID_PACKAGE_NAME);
                    return params;
                }
            };

            // Each call builds its own queue, and the listener below stops it once its only
            // request has finished, on success and on failure alike.
            RequestQueue requestQueue = Volley.newRequestQueue(webViewContext);

            // A 2000 ms timeout with 2 retries and multiplier 1.0 doubles the timeout after each
            // failed try, so up to three attempts wait 2000, 4000 and 8000 ms.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(2000, 2, 1.0f) );
            requestQueue.add(stringRequest);

            requestQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener() {
                @Override
                public void onRequestFinished(Request request) {
                    requestQueue.stop();
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * A one-method listener type that receives a map of named values.
     */
    public interface CallBack {
        void onMessage(HashMap<String,Object> data);
    }


    @JavascriptInterface
    public void copyToClipboard(String copyString) {

        // The text is stored with the label "text" and replaces whatever the system clipboard held
        // before.
        ClipboardManager clipboard = (ClipboardManager) webViewContext.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("text", copyString);
        clipboard.setPrimaryClip(clip);
    }

    @JavascriptInterface
    public void getAppVersion() {
        try {
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            int version = Build.VERSION.SDK_INT;
            String versionRelease = Build.VERSION.RELEASE;
            String radioVersion = Build.getRadioVersion();
            // Looks up this app's own package; if the lookup throws, the outer catch prints the
            // error and no callback is sent.
            PackageInfo pInfo = webViewContext.getPackageManager().getPackageInfo(webViewContext.getPackageName(), 0);
            String appVersion = pInfo.versionName;


            JSONObject rJsonObj = new JSONObject();
            try {
                rJsonObj.put("model", model);
                rJsonObj.put("sdk_version", version);
                rJsonObj.put("version_release", versionRelease);
                rJsonObj.put("manufacturer", manufacturer);
                rJsonObj.put("app_version", appVersion);
                rJsonObj.put("radio_version", radioVersion);
                rJsonObj.put("package_name", pInfo.packageName);
                rJsonObj.put("uuid", SwingVariable.ANDROID_ID);
                // The device token comes from the singleton, so it is whatever has been stored
                // there when this call runs.
                rJsonObj.put("device_token", SwingSingleton.getInstance().getDeviceToken());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The JSON sits between single quotes without escaping, so the page receives the
            // object's text as one string.
            String callBack = "swingWebViewPlugin.callBackInterfaceByApp('getAppVersion','" + rJsonObj.toString() + "')";
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.evaluateJavascript(callBack, null);
                }
            });

            System.out.println("next post");

        }catch (Exception e){
            e.printStackTrace();
        }

        System.out.println("end");
    }

    @JavascriptInterface
    public void goHome() {

        // The type is checked before posting to skip the work early and again inside the Runnable
        // before the cast.
        if( webViewContext instanceof WebActivity) {

            webView.post(new Runnable() {
                public void run() {
                    if( webViewContext instanceof WebActivity ) {

                            ((WebActivity) webViewContext).goHome();

                    }

                }
            });

        }

    }

    @JavascriptInterface
    public void inactivePush() {

        // 푸시 미동작
        SwingVariable.disablePush(webViewContext);
    }

    @JavascriptInterface
    public void activePush() {
        // 푸시 동작
        SwingVariable.enablePush(webViewContext);
    }

    @JavascriptInterface
    public void goToSetting() {

        // Calls the activity directly on the bridge thread, without moving to the UI thread first.
        if( webViewContext instanceof  WebActivity) {
            ((WebActivity) webViewContext).goToSetting();
        }
    }

    @JavascriptInterface
    public void clearWebViewRouteHistory() {
        // Clears the back and forward list on the WebView's thread, then rebuilds the toolbar so
        // it matches the emptied history.
        webView.post(new Runnable() {
            public void run() {

                webView.clearHistory();

                if( webViewContext instanceof  WebActivity) {
                    ((WebActivity) webViewContext).RebuildToolbar();
                }

            }
        });
    }

    @JavascriptInterface
    public void clearCookie() {
        webView.post(new Runnable() {
            public void run() {

                CookieManager cookieManager = CookieManager.getInstance();

                // Removal is asynchronous; the callback only logs the Boolean it receives.
                cookieManager.removeAllCookies(new ValueCallback() {
                    @Override
                    public void onReceiveValue(Object value) {
                        Log.d("onReceiveValue", value.toString());
                    }
                });

                // Writes the cookie store's current state to persistent storage.
                CookieManager.getInstance().flush();
            }
        });
    }

    @JavascriptInterface
    public void clearCache() {
        webView.post(new Runnable() {
            public void run() {

                // Passing true also deletes the disk cache, not only the memory cache; saved form
                // data and SSL choices are cleared as well.
                webView.clearCache(true);
                webView.clearFormData();
                webView.clearSslPreferences();

            }
        });
    }

    @JavascriptInterface
    public void goToNotificationList() {

        if( webViewContext instanceof  WebActivity) {
            ((WebActivity) webViewContext).goToNotificationList();
        }
    }

    /**
     * The Runnable is posted through the BaseMainActivity cast, and the bookmark call inside casts
     * to WebActivity, as the check above requires.
     */
    @JavascriptInterface
    public void doBookmark() {

        if( webViewContext instanceof  WebActivity) {

            ((BaseMainActivity) webViewContext).runOnUiThread(new Runnable() {
                public void run() {
                    ((WebActivity) webViewContext).doBookmark();
                }
            });

        }
    }

    @JavascriptInterface
    public void goToBookmarkList() {

        if( webViewContext instanceof  WebActivity) {
            ((WebActivity) webViewContext).goToBookmarkList();
        }
    }

    @JavascriptInterface
    public void showMenu() {

        if( webViewContext instanceof  WebActivity) {
            ((WebActivity) webViewContext).showMenu();
        }
    }

    @JavascriptInterface
    public void doShare() {

        if( webViewContext instanceof  WebActivity) {
            ((WebActivity) webViewContext).doShare();
        }
    }

    @JavascriptInterface
    public void doShareWithUrl(String url) {

        if( webViewContext instanceof  WebActivity) {
            ((WebActivity) webViewContext).doShareWithUrl(url);
        }
    }

    @JavascriptInterface
    public void doOpenReview() {
        // Asks Play for a review token. If that request fails, the Play Store page opens instead,
        // so the page always moves on to one of the two screens.
        ReviewManager manager = ReviewManagerFactory.create(webViewContext);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {

            if (task.isSuccessful()) {
                // We can get the ReviewInfo object
                ReviewInfo reviewInfo = task.getResult();
                // The context must be an Activity for the cast to work. The empty listener means
                // the outcome of the review flow is not reported to the page.
                Task<Void> flow = manager.launchReviewFlow((Activity)webViewContext, reviewInfo);
                flow.addOnCompleteListener(task1 -> {
                });
            } else {
                // Fall back to the Play Store page
                openPlayStore((Activity)webViewContext);
            }
        });

    }

    @JavascriptInterface
    public void doOpenPlayStore() {
        openPlayStore((Activity)webViewContext);
    }


    /**
     * Tries the market: scheme first, which opens the store app. When no app handles it, the same
     * details page opens in a browser over https.
     */
    public static void openPlayStore(Activity activity) {

        final String appPackageName = activity.getPackageName();

        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch(ActivityNotFoundException anfe) {

            // This second launch is not wrapped in a try, so an ActivityNotFoundException here
            // goes to the caller.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }

    }

    @JavascriptInterface
    public void isFirstRun() {
        // The result is true when either the static flag is set or the stored "firstrun" flag is
        // missing or true. With the static flag false and firstrun stored as false, it is false.
        // This method never writes the flag.
        boolean bResult = SwingVariable.IS_FIRST_RUN;

        // This file is named after the package name, so it is separate from "MySharedPref".
        SharedPreferences prefs = webViewContext.getSharedPreferences(SwingVariable.ANDROID_PACKAGE_NAME, Context.MODE_PRIVATE);
        if ( !bResult && prefs.getBoolean("firstrun", true)) {
            bResult = true;
        }
        JSONObject rJsonObj = new JSONObject();
        try {
            rJsonObj.put("result", bResult);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The JSON sits between single quotes, and the page receives text such as {"result":true}.
        String callBack = "swingWebViewPlugin.callBackInterfaceByApp('isFirstRun','" + rJsonObj.toString() + "')";
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(callBack, null);
            }
        });
    }

    /**
     * Switches the app to a different app id: it loads that app's build settings from the server
     * and then restarts from the Splash screen, so the new settings take effect.
     */
    @JavascriptInterface
    public void doAppLoad(String appId) {
        // 미리보기 앱에서만 동작
        if("PREVIEW_APP_ID_PLACEHOLDER".equals("APP_ID_PLACEHOLDER")) {
            // The body runs only when the two literals compared above are equal. The id and
            // preview flag are set before the request, so its headers and URL already use the new
            // id.
            SwingVariable.APP_ID = appId;
            SwingVariable.IS_PREVIEW_MODE = true;

            ((BaseMainActivity)webViewContext).runOnUiThread(new Runnable() {
                public void run() {


                    // The app id is appended unencoded to the query of the API path.
                    String swingServerHttpUrl = SwingVariable.getSwingAPIServerHttpUrl ("app_base/app-preview-build" +
                            "-code?app_id="+SwingVariable.APP_ID);

                    StringRequest stringRequest = new StringRequest(Request.Method.GET, swingServerHttpUrl,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {

                                    Log.i("Ret:", response);
                                    // Set when any response arrives, before it is parsed.
                                    SwingVariable.IS_PERMERNENT = false;

                                    try {
                                        // The response must be a JSON array of objects with
                                        // build_code and, optionally, build_value. If parsing
                                        // fails, the settings read so far stay applied and the
                                        // restart below still happens.
                                        JSONArray responseJsonObj = new JSONArray(response);

                                        // 설정값 로딩
                                        for(int i=0; i < responseJsonObj.length(); i++) {

                                            String bulid_code = "";
                                            String build_value ="";
                                            JSONObject jObj1 = (JSONObject)responseJsonObj.get(i);

                                            if(jObj1.has("build_code")) {
                                                bulid_code =jObj1.getString("build_code");
                                            }

                                            if("APP_PROTOTYPE".equals(bulid_code)) {

                                                if(jObj1.has("build_value")) {
                                                    build_value = jObj1.getString("build_value");
                                                }

                                                // Only "pt_v3_pushOnly" selects the push-only mode,
                                                // and any other value, even an empty one, selects
                                                // webview-only. With no APP_PROTOTYPE entry, both
                                                // fields keep their earlier values.
                                                if("pt_v3_pushOnly".equals(build_value)) {
                                                    SwingVariable.PT_TYPE = "M_pt_v3_pushOnly";
                                                    SwingVariable.IS_WEBVIEW_ONLY = false;
                                                } else {
                                                    SwingVariable.PT_TYPE = "M_pt_v3_webview";
                                                    SwingVariable.IS_WEBVIEW_ONLY = true;
                                                }

                                            }
                                        }

                                        // Second pass: the three color codes apply in either mode,
                                        // and a missing build_value resets a color to the empty
                                        // string.
                                        for(int i=0; i < responseJsonObj.length(); i++) {

                                            JSONObject jObj1 = (JSONObject)responseJsonObj.get(i);

                                            String val;
                                            if(jObj1.has("build_code") && "ADV_BACKGROUND_COLOR_MENU".equals(jObj1.getString("build_code"))) {

                                                if(jObj1.has("build_value")) {
                                                    SwingVariable.ADV_BACKGROUND_COLOR_MENU = jObj1.getString(
                                                            "build_value");
                                                } else {
                                                    SwingVariable.ADV_BACKGROUND_COLOR_MENU = "";
                                                }

                                            } else if(jObj1.has("build_code") && "ADV_BACKGROUND_COLOR_TOOLBAR".equals(jObj1.getString("build_code"))) {
                                                if(jObj1.has("build_value")) {
                                                    SwingVariable.ADV_BACKGROUND_COLOR_TOOLBAR = jObj1.getString(
                                                            "build_value");
                                                } else {
                                                    SwingVariable.ADV_BACKGROUND_COLOR_TOOLBAR = "";
                                                }

                                            } else if(jObj1.has("build_code") && "ADV_TEXT_COLOR_MENU".equals(jObj1.getString("build_code"))) {
                                                if(jObj1.has("build_value")) {
                                                    SwingVariable.ADV_TEXT_COLOR_MENU = jObj1.getString("build_value");
                                                } else {
                                                    SwingVariable.ADV_TEXT_COLOR_MENU = "";
                                                }
                                            }


                                            // Push-only settings. A missing build_value counts as
                                            // "" and turns the flag off.
                                            if(!SwingVariable.IS_WEBVIEW_ONLY) {

                                                if(jObj1.has("build_code") && "PUSH_USE_SYS_FONT_SIZE_YN".equals(jObj1.getString("build_code"))) {
                                                    if(jObj1.has("build_value")) {
                                                        val = jObj1.getString("build_value");
                                                    } else {
                                                        val = "";
                                                    }

                                                    SwingVariable.IS_USE_SYSTEM_FONT_SIZE = "Y".equals(val);

                                                } else if(jObj1.has("build_code") && "PUSH_TOP_MOVE_BTN_YN".equals(jObj1.getString("build_code"))) {
                                                    if(jObj1.has("build_value")) {
                                                        val = jObj1.getString("build_value");
                                                    } else {
                                                        val = "";
                                                    }

                                                    SwingVariable.IS_SHOW_TOPBUTTON = "Y".equals(val);

                                                } else if(jObj1.has("build_code") && "PUSH_AUTO_HIDE_YN".equals(jObj1.getString("build_code"))) {
                                                    if(jObj1.has("build_value")) {
                                                        val = jObj1.getString("build_value");
                                                    } else {
                                                        val = "";
                                                    }

                                                    SwingVariable.IS_AUTOHIDE_TOOLBAR = "Y".equals(val);

                                                } else if(jObj1.has("build_code") && "PUSH_BASIC_YN".equals(jObj1.getString("build_code"))) {
                                                    if(jObj1.has("build_value")) {
                                                        val = jObj1.getString("build_value");
                                                    } else {
                                                        val = "";
                                                    }

                                                    SwingVariable.IS_USE_PULL_TO_REFRESH = "Y".equals(val);

                                                } else if(jObj1.has("build_code") && "PUSH_USE_TOOLBAR_YN".equals(jObj1.getString("build_code"))) {
                                                    if(jObj1.has("build_value")) {
                                                        val = jObj1.getString("build_value");
                                                    } else {
                                                        val = "";
                                                    }

                                                    // This flag is inverted: a toolbar setting of "N"
                                                    // hides the toolbar, and any other value, including
                                                    // a missing one, shows it.
                                                    SwingVariable.IS_HIDE_TOOLBAR = "N".equals(val);
                                                }

                                            }

                                            // Webview-only settings; note that they write some of
                                            // the same flags as the push-only branch.
                                            if(SwingVariable.IS_WEBVIEW_ONLY) {
                                                if(jObj1.has("build_code") && "WEBVIEW_BASIC_YN".equals(jObj1.getString("build_code"))) {
                                                    if(jObj1.has("build_value")) {
                                                        val = jObj1.getString("build_value");
                                                    } else {
                                                        val = "";
                                                    }

                                                    SwingVariable.IS_USE_PULL_TO_REFRESH = "Y".equals(val);

                                                } else if(jObj1.has("build_code") && "WEBVIEW_IS_ASK_EXIT".equals(jObj1.getString("build_code"))) {
                                                    if(jObj1.has("build_value")) {
                                                        val = jObj1.getString("build_value");
                                                    } else {
                                                        val = "";
                                                    }

                                                    SwingVariable.IS_ASK_EXIT = "Y".equals(val);

                                                } else if(jObj1.has("build_code") && "WEBVIEW_TOP_MOVE_BTN_YN".equals(jObj1.getString("build_code"))) {
                                                    if(jObj1.has("build_value")) {
                                                        val = jObj1.getString("build_value");
                                                    } else {
                                                        val = "";
                                                    }

                                                    SwingVariable.IS_SHOW_TOPBUTTON = "Y".equals(val);

                                                } else if(jObj1.has("build_code") && "WEBVIEW_USE_SYS_FONT_SIZE_YN".equals(jObj1.getString("build_code"))) {
                                                    if(jObj1.has("build_value")) {
                                                        val = jObj1.getString("build_value");
                                                    } else {
                                                        val = "";
                                                    }

                                                    SwingVariable.IS_USE_SYSTEM_FONT_SIZE = "Y".equals(val);

                                                }

                                                // Runs for every entry in webview-only mode, so in
                                                // that mode the toolbar always ends up hidden.
                                                SwingVariable.IS_HIDE_TOOLBAR = true;
                                            }

                                        }


                                    } catch (JSONException e) {

                                    }

                                    // This first intent is always replaced in one of the branches
                                    // below.
                                    Intent intent = new Intent(webViewContext, Splash.class);
                                    Log.d("Activity", "Push - Splash Activity Start");
                                    // When a launch activity is held, the web activity is finished
                                    // and its reference cleared before the launch activity itself
                                    // finishes. The Splash screen then starts from the launch
                                    // activity in a new, cleared task.
                                    if( SwingSingleton.getInstance().getLaunchActivity() != null ) {
                                        SwingSingleton.getInstance().getWebActivity().finishActivity();

                                        SwingSingleton.getInstance().setWebActivity(null);
                                        SwingSingleton.getInstance().getLaunchActivity().finish();

                                        intent = new Intent(SwingSingleton.getInstance().getLaunchActivity(), Splash.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        SwingSingleton.getInstance().getLaunchActivity().startActivity(intent);
                                    } else {
                                        // Without a launch activity, the Splash screen starts from
                                        // this context, and the same flags clear the current task.
                                        intent = new Intent(webViewContext, Splash.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        webViewContext.startActivity(intent);
                                    }

                                }
                            },
                            new Response.ErrorListener()
                            {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    System.out.println("error");
                                    error.printStackTrace();

                                }
                            }
                    ){

                        @Override
                        public Map<String, String> getHeaders() {
                            Map<String, String> params = new HashMap<String, String>();

                            params.put("app-id", SwingVariable.APP_ID);
                            params.put("uuid", SwingVariable.ANDROID_ID);
                            params.put("package_name", SwingVariable.ANDROID_PACKAGE_NAME);
                            return params;
                        }
                    };

                    RequestQueue requestQueue = Volley.newRequestQueue(webViewContext);

                    // Allows 3 retries with the same doubling: up to four attempts that wait 2000,
                    // 4000, 8000 and 16000 ms.
                    stringRequest.setRetryPolicy(new DefaultRetryPolicy(2000, 3, 1.0f) );
                    requestQueue.add(stringRequest);

                    requestQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener() {
                        @Override
                        public void onRequestFinished(Request request) {
                        }
                    });

                }
            });
        }

    }

    @JavascriptInterface
    public void getDeviceUiStyle() {

        UiModeManager uiModeManager = (UiModeManager) webViewContext.getSystemService(Context.UI_MODE_SERVICE);
        // Only the night bits of uiMode are kept. UI_MODE_NIGHT_YES gives "dark", and both
        // NIGHT_NO and NIGHT_UNDEFINED leave the default "light".
        int currentMode = webViewContext.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        String returnValue = "light";
        switch (currentMode) {

            case Configuration.UI_MODE_NIGHT_YES:
                // 다크 모드
                returnValue = "dark";
                break;
            case Configuration.UI_MODE_NIGHT_NO:
                // 라이트 모드
                returnValue = "light";
                break;
        }

        // The page gets the plain word 'dark' or 'light' as a string argument.
        String callBack = "swingWebViewPlugin.callBackInterfaceByApp('getDeviceUiStyle','" + returnValue + "')";
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(callBack, null);
            }
        });
    }

    @JavascriptInterface
    public void isNotificationEnabled() {

        // The status is checked for every context, but a reply goes to the page only when the
        // context is a WebActivity.
        String returnValue = SwingUtils.isNotificationEnabled(webViewContext);
        if( webViewContext instanceof  WebActivity) {
            JSONObject rJsonObj = new JSONObject();
            try {
                rJsonObj.put("result", returnValue);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The result string from SwingUtils is wrapped under "result" and passed as JSON text
            // between single quotes.
            String callBack = "swingWebViewPlugin.callBackInterfaceByApp('isNotificationEnabled','" + rJsonObj.toString() + "')";
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.evaluateJavascript(callBack, null);
                }
            });
        }
    }

    @JavascriptInterface
    public void buy(String productId) {

        // With no type given, the purchase is made as "consume".
        buy(productId, "consume");
    }

    @JavascriptInterface
    public void buy(String productId, String purchase_type) {

        if(inAppModuleInterface != null) {
            inAppModuleInterface.buy(productId, purchase_type);
        }
    }

    @JavascriptInterface
    public void isSubscribed(String productId) {

        if(inAppModuleInterface != null) {
            // The helper reports the status asynchronously, and the reply to the page is built
            // inside its callback.
            inAppModuleInterface.isSubscribed(productId, isActive -> {

                if (isActive) {
                    Log.d("SubCheck", "현재 구독 활성 상태입니다.");
                } else {
                    Log.d("SubCheck", "구독이 없습니다.");
                }

                if( webViewContext instanceof  WebActivity) {

                    String returnValue = String.valueOf(isActive);

                    JSONObject rJsonObj = new JSONObject();
                    try {
                        rJsonObj.put("result", returnValue);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The unquoted true or false is inserted into the script, so the page receives
                    // a JavaScript boolean, not a JSON string.
                    String callBack = "swingWebViewPlugin.callBackInterfaceByApp('isSubscribed'," + returnValue + ")";
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.evaluateJavascript(callBack, null);


                        }
                    });
                }
            });
        }
    }

    @JavascriptInterface
    public void subscribe(String productId) {

        if(inAppModuleInterface != null) {
            inAppModuleInterface.subscribe(productId);
        }
    }

    @JavascriptInterface
    public void restorePurchases(String purchase_type) {


        if(inAppModuleInterface != null) {
            inAppModuleInterface.restorePurchases(purchase_type);
        }
    }

    @JavascriptInterface
    public void goToNotificationSetting(String type) {
        // Only "system" and "app" do something; any other value, null included, is ignored.
        if( "system".equals(type) ){
            // 설정 - 알림설정
            SwingUtils.goToNotificationSetting(webViewContext);

        } else if( "app".equals(type) ){
            // 설정 - 앱정보 이동
            SwingUtils.goToNotificationSettingInApp(webViewContext);
        }
    }

    @JavascriptInterface
    public void isCanForward() {

        if( webViewContext instanceof WebActivity) {

            // canGoForward is read on the WebView's thread, because WebView methods must not be
            // called from the bridge thread.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    String returnValue = String.valueOf(webView.canGoForward());

                    JSONObject rJsonObj = new JSONObject();
                    try {
                        rJsonObj.put("result", returnValue);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The answer is "true" or "false" as a string inside the JSON, not a boolean.
                    String callBack = "swingWebViewPlugin.callBackInterfaceByApp('isCanForward','" + rJsonObj.toString() + "')";
                    webView.evaluateJavascript(callBack, null);
                }
            });
        }
    }

    @JavascriptInterface
    public void navigateBack() {

        if( webViewContext instanceof  WebActivity) {
        }
    }

    @JavascriptInterface
    public void back() {
        if( webViewContext instanceof  WebActivity) {

            webView.post(new Runnable() {
                public void run() {
                    if( webViewContext instanceof WebActivity) {
                        ((WebActivity) webViewContext).goBack();
                    }
                }
            });
        }
    }

    @JavascriptInterface
    public void refresh() {
        if( webViewContext instanceof WebActivity) {
            // Reloads the current page on the WebView's thread.
            webView.post(() -> webView.reload());
        }
    }

    @JavascriptInterface
    public void forward() {
        if( webViewContext instanceof WebActivity) {

            webView.post(new Runnable() {
                public void run() {
                    if( webViewContext instanceof WebActivity) {
                        ((WebActivity) webViewContext).goForward();
                    }
                }
            });
        }
    }

    @JavascriptInterface
    public void saveBase64ImageToGallery(String data) {
        // The text must be plain base64 with no data: URL prefix, and the bytes must decode to an
        // image that BitmapFactory can read.
        byte[] decodedBytes = Base64.decode(data, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
        saveBitmapToGallery(bitmap);
    }

    /**
     * Saves the bitmap as a PNG under Pictures/MyApp through MediaStore. The file name uses the
     * millisecond clock, so calls made in different milliseconds never overwrite each other.
     */
    public final void saveBitmapToGallery(Bitmap bitmap) {
        ContentResolver resolver = webViewContext.getContentResolver();
        ContentValues contentValues = new ContentValues();
        String fileName = "webview_capture_" + System.currentTimeMillis() + ".png";
        contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/MyApp");
        // While IS_PENDING is 1, other apps cannot see the entry, so a half-written file never
        // shows up in the gallery.
        contentValues.put(MediaStore.Images.Media.IS_PENDING, 1);

        Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        try {
            OutputStream fos = resolver.openOutputStream(imageUri);
            // PNG is lossless, so the quality value 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();

            // Clearing the pending flag after the stream is closed publishes the finished image.
            // On an IOException this step is skipped, and the entry stays pending.
            contentValues.put(MediaStore.Images.Media.IS_PENDING, 0);
            resolver.update(imageUri, contentValues, null, null);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void printPage() {
        ((BaseMainActivity)webViewContext).runOnUiThread(new Runnable() {
            public void run() {
                // Prints the page that is loaded now through the system print dialog, with default
                // attributes and the job name "Document Print".
                PrintManager printManager = (PrintManager) webViewContext.getSystemService(Context.PRINT_SERVICE);
                PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter("Document");
                String jobName = "Document Print";
                printManager.print(jobName, printAdapter, new PrintAttributes.Builder().build());
            }
        });
    }

    @JavascriptInterface
    public void isCanBack() {

        if( webViewContext instanceof WebActivity) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    // Like isCanForward, this reads the back history on the WebView's thread and
                    // replies with "true" or "false" as a string.
                    String returnValue = String.valueOf(webView.canGoBack());

                    JSONObject rJsonObj = new JSONObject();
                    try {
                        rJsonObj.put("result", returnValue);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String callBack = "swingWebViewPlugin.callBackInterfaceByApp('isCanBack','" + rJsonObj.toString() + "')";
                    webView.evaluateJavascript(callBack, null);
                }
            });
        }
    }




    @JavascriptInterface
    public void showRewardInterstitial(final String adUnitId) {
        try {
            // Every ad method does nothing when AdMob is turned off, and sends nothing back to the
            // page.
            if (!SwingVariable.IS_USE_ADMOB)
                return;
            // The activity call runs on the UI thread, and only when the context is a
            // BaseMainActivity.
            if(webViewContext instanceof BaseMainActivity)
                ((BaseMainActivity)webViewContext).runOnUiThread(new Runnable() {
                    public void run() {
                        BaseMainActivity baseMainActivity = (BaseMainActivity) webViewContext;
                        baseMainActivity.showRewardInterstitial(adUnitId);
                    } });
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }

    }

    @JavascriptInterface
    public void showRewardInterstitialWithCustomData(final String adUnitId,final  String customData) {
        try {
            if (!SwingVariable.IS_USE_ADMOB)
                return;
            if(webViewContext instanceof BaseMainActivity)
                ((BaseMainActivity)webViewContext).runOnUiThread(new Runnable() {
                    public void run() {
                        BaseMainActivity baseMainActivity = (BaseMainActivity) webViewContext;
                        // Same as showRewardInterstitial, with the custom data passed through to
                        // the activity unchanged.
                        baseMainActivity.showRewardInterstitial(adUnitId,customData);
                    } });
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }

    }

    @JavascriptInterface
    public void showRewardAd(final String adUnitId) {
        try {
            if (!SwingVariable.IS_USE_ADMOB)
                return;
            if(webViewContext instanceof BaseMainActivity)
                ((BaseMainActivity)webViewContext).runOnUiThread(new Runnable() {
                    public void run() {
                        BaseMainActivity baseMainActivity = (BaseMainActivity) webViewContext;
                        // Note that the activity method called here is showRewardAds, in the
                        // plural.
                        baseMainActivity.showRewardAds(adUnitId);
                    } });
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }


    }

    @JavascriptInterface
    public void showRewardAdWithCustomData(final String adUnitId,final  String customData) {
        try {
            if (!SwingVariable.IS_USE_ADMOB)
                return;
            if(webViewContext instanceof BaseMainActivity)
                ((BaseMainActivity)webViewContext).runOnUiThread(new Runnable() {
                    public void run() {
                        BaseMainActivity baseMainActivity = (BaseMainActivity) webViewContext;
                        baseMainActivity.showRewardAds(adUnitId,customData);
                    } });
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }


    }

    @JavascriptInterface
    public void showInitAd() {
        if (!SwingVariable.IS_USE_ADMOB)
            return;
        if(webViewContext instanceof BaseMainActivity)
        {
            // Reads the default ad unit id from the string resources and hands it to the overload,
            // which checks the flag and context again.
            showInitAd(webViewContext.getString(R.string.interstitialadid));
        }
    }

    @JavascriptInterface
    public void showInitAd(final String adUnitId) {
        try {
            if (!SwingVariable.IS_USE_ADMOB)
                return;
            if(webViewContext instanceof BaseMainActivity)
                ((BaseMainActivity)webViewContext).runOnUiThread(new Runnable() {
                    public void run() {
                        BaseMainActivity baseMainActivity = (BaseMainActivity) webViewContext;
                        baseMainActivity.showInitAd(adUnitId);
                    } });
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }

    }

    @JavascriptInterface
    public void showBanner() {
        if (!SwingVariable.IS_USE_ADMOB)
            return;
        if(webViewContext instanceof BaseMainActivity)
        {
            // Reads the default banner id from the string resources; the overload below does the
            // UI-thread dispatch.
            showBanner(webViewContext.getString(R.string.admobid));
        }
    }

    @JavascriptInterface
    public void showBanner(final String banner) {
        try {
            if (!SwingVariable.IS_USE_ADMOB)
                return;
            if(webViewContext instanceof BaseMainActivity)
                ((BaseMainActivity)webViewContext).runOnUiThread(new Runnable() {
                    public void run() {
                        BaseMainActivity baseMainActivity = (BaseMainActivity) webViewContext;
                        baseMainActivity.showBanner(banner);
                    } });
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }

    }

    @JavascriptInterface
    public void closeBanner() {
        try {
            if (!SwingVariable.IS_USE_ADMOB)
                return;
            if(webViewContext instanceof BaseMainActivity)
                ((BaseMainActivity)webViewContext).runOnUiThread(new Runnable() {
                    public void run() {
                        BaseMainActivity baseMainActivity = (BaseMainActivity) webViewContext;
                        // Removes the banner through the activity on the UI thread; nothing is
                        // sent back to the page.
                        baseMainActivity.closeBanner();
                    } });
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }

    }

}
