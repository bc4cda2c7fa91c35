/*
 * Robolectric tests of the start-up path, in which Splash gets start data and starts WebActivity.
 * The data comes from the test ApiServer, from the cached "initData" preference, or, when
 * IS_PERMERNENT is set, from fixed SwingVariable values. Splash stores home and first-run URLs in
 * the default shared preferences. Each test builds Splash and waits on the main looper for the
 * started intent through awaitStarted. It then checks the preferences, the SwingVariable flags,
 * the devices or requests the server recorded, or the toasts. TestSupport starts the server before
 * each test and resets the statics after it, so a test may change SwingVariable fields freely.
 */
package com.syrorex.webapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import com.syrorex.webapp.R;
import com.syrorex.webapp.TestSupport;
import com.syrorex.webapp.system.resource.SwingSingleton;
import com.syrorex.webapp.system.resource.SwingVariable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashTest extends TestSupport {

    /**
     * The default preferences of the Robolectric application, the store in which the assertions
     * below expect homeUrl and firstRunUrl and from which the cached initData is read.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void startDataFromServerOpensFirstRunUrlAndSendsDevice() throws Exception {
        // The third argument is the first-run URL; the test later expects WebActivity to load it
        // instead of the home URL, because this start is a first run.
        server.addApp(SwingVariable.APP_ID, "http://site.example/home", "http://site.example/welcome");
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        Intent next = awaitStarted(splash);
        // The started intent alone does not show that the device was sent, so the test also waits
        // until the server has recorded at least one device.
        await(() -> !server.devices.isEmpty());

        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://site.example/home", prefs().getString("homeUrl", null));
        assertTrue(SwingVariable.IS_FIRST_RUN);
        // device-1 is the ANDROID_ID that TestSupport writes into secure settings; the package
        // name is expected as a request header, which the test server keys with a header: prefix.
        assertEquals("device-1", server.devices.get(0).get("uuid"));
        assertEquals("com.syrorex.webapp", server.devices.get(0).get("header:package_name"));
        WebActivity web = Robolectric.buildActivity(WebActivity.class, next).setup().get();
        assertEquals("http://site.example/welcome", loadedUrl(web));
        // Creating WebActivity is expected to register it in SwingSingleton.
        assertEquals(web, SwingSingleton.getInstance().getWebActivity());
    }

    @Test
    public void firstRunUrlOnlyOnFirstRunAndOnlyForMainHome() throws Exception {
        // launch runs a normal start so that a Splash is registered as the launch activity; the
        // test then replaces the init data by hand and calls loadInitData directly.
        launch();
        Splash splash = (Splash) SwingSingleton.getInstance().getLaunchActivity();
        // linkMeta is itself JSON text nested inside mainHome, asking for a specific first-run
        // URL.
        String meta = new JSONObject().put("webviewSpecificUrlYn", "Y").put("webviewUrlFirstRun", "http://a/first").toString();
        JSONObject mainHome = new JSONObject().put("menuFlag", "MAIN_HOME").put("linkUrl", "http://a/home").put("linkMeta", meta);
        SwingSingleton.getInstance().setInitData(new JSONObject().put("main_home", mainHome));

        // This is not a first run, so loadInitData must ignore webviewUrlFirstRun and leave
        // firstRunUrl unset, while it still stores the MAIN_HOME link as homeUrl.
        assertFalse(splash.isFirstRun());
        splash.loadInitData();
        assertNull(prefs().getString("firstRunUrl", null));
        assertEquals("http://a/home", prefs().getString("homeUrl", null));

        mainHome.put("menuFlag", "SUB").put("linkUrl", "http://a/other");
        splash.loadInitData();
        assertEquals("http://a/home", prefs().getString("homeUrl", null));
    }

    @Test
    public void unreachableServerFallsBackToCachedStartData() throws Exception {
        // With the server stopped the start-data request fails, which forces the fallback to the
        // initData string cached in preferences.
        server.stop();
        // commit writes synchronously, so the cache exists before Splash is created.
        prefs().edit().putString("initData", "{\"main_home\":{\"menuFlag\":\"MAIN_HOME\",\"linkUrl\":\"http://cached/home\",\"linkMeta\":\"{}\"}}").commit();
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();

        assertEquals(WebActivity.class.getName(), awaitStarted(splash).getComponent().getClassName());
        assertEquals("http://cached/home", prefs().getString("homeUrl", null));
    }

    @Test
    public void noCacheAndNoNetworkShowsInternetErrorAndRetryToo() throws Exception {
        server.stop();
        // With the server down, no cached initData and no active network, Splash has nothing to
        // start from.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        String error = splash.getString(R.string.internet_error);

        // The toast appears asynchronously, so the test runs the looper until the latest toast
        // text matches.
        await(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        // Clearing the toasts first proves that the retry click produced a new one.
        ShadowToast.reset();
        splash.error_retry_buttotn.performClick();
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        // Neither attempt may start an activity.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void launchWhileWebActivityRunsHandsUrlAndPushDataToIt() throws Exception {
        // A running WebActivity is created first; Splash should then hand the launch extras to it
        // instead of doing a full start.
        ActivityController<WebActivity> web = webActivity("http://site.example/home");
        Intent launch = new Intent().putExtra("url", "http://site.example/news").putExtra("push_data", "{\"id\":1}");
        // Only create is run, since the test expects the hand-off and the finish to happen during
        // onCreate.
        Splash splash = Robolectric.buildActivity(Splash.class, launch).create().get();

        Intent handed = shadowOf(splash).getNextStartedActivity();
        assertTrue(splash.isFinishing());
        assertEquals("http://site.example/news", handed.getStringExtra("url"));
        assertEquals("{\"id\":1}", handed.getStringExtra("push_data"));
        // Delivering the handed intent to the running WebActivity as a new intent must load its
        // url.
        web.newIntent(handed);
        assertEquals("http://site.example/news", loadedUrl(web.get()));
    }

    @Test
    public void webViewOnlyPermanentUsesConfiguredUrlsWithoutServer() throws Exception {
        // IS_PERMERNENT makes Splash take WEBVIEW_LOAD_SRC and WEBVIEW_FIRST_RUN_SRC; the empty
        // request list shows that the server was never contacted.
        SwingVariable.IS_PERMERNENT = true;
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();

        assertEquals(WebActivity.class.getName(), awaitStarted(splash).getComponent().getClassName());
        assertEquals(SwingVariable.WEBVIEW_LOAD_SRC, prefs().getString("homeUrl", null));
        assertEquals(SwingVariable.WEBVIEW_FIRST_RUN_SRC, prefs().getString("firstRunUrl", null));
        assertTrue(server.requests.isEmpty());
    }
}
