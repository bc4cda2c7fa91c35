package com.syrorex.webapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.syrorex.stub.ApiServer;
import com.syrorex.webapp.activity.Splash;
import com.syrorex.webapp.activity.WebActivity;
import com.syrorex.webapp.javascript.SwingJavaScriptModule;
import com.syrorex.webapp.system.resource.SwingSingleton;
import com.syrorex.webapp.system.resource.SwingVariable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** Shared set-up: the stub API server, waiting on the main looper, the app's statics reset. */
public abstract class TestSupport {

    protected ApiServer server;
    protected WebActivity web;
    protected SwingJavaScriptModule bridge;

    /**
     * Each test gets its own stub server. Pointing SWING_SERVER_URL at it sends every app request
     * there.
     */
    @Before
    public void startServer() throws Exception {
        server = new ApiServer();
        SwingVariable.SWING_SERVER_URL = server.url();
        // A fixed ANDROID_ID lets tests assert the uuid the app sends, "device-1".
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
    }

    /**
     * Puts back every static the app or a test can change, so no test sees another's state. A new
     * static in SwingVariable or SwingSingleton needs a line here.
     */
    @After
    public void resetStatics() {
        server.stop();
        SwingVariable.SWING_SERVER_URL = "https://www.swing.example/";
        SwingVariable.INIT_LOAD_URL = null;
        SwingVariable.IS_FIRST_RUN = false;
        SwingVariable.IS_PERMERNENT = false;
        SwingVariable.IS_HIDE_TOOLBAR = false;
        SwingVariable.IS_AUTOHIDE_TOOLBAR = true;
        SwingVariable.IS_NOTIFICATION_SETTING = true;
        SwingVariable.IS_USE_ADMOB = false;
        SwingVariable.PT_TYPE = "M_pt_v3_pushOnly";
        SwingVariable.ANDROID_ID = "";
        SwingVariable.ANDROID_PACKAGE_NAME = "";
        SwingSingleton.getInstance().setLaunchActivity(null);
        SwingSingleton.getInstance().setWebActivity(null);
        SwingSingleton.getInstance().setInitData(null);
        SwingSingleton.getInstance().setUserInfoModel(null);
    }

    /** Runs the main looper until done holds (real network answers arrive on it). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // Polls every 10 ms for up to 30 s. idle() runs only tasks already due, so it repeats
        // while network threads keep posting answers.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
        }
        // Reached only after 30 s without done holding.
        fail("timed out");
    }

    /** Calls the bridge as a page does: on the WebView's bridge thread, not the main one; rethrows what the call threw. */
    public static void fromPage(Runnable call) throws InterruptedException {
        AtomicReference<Throwable> thrown = new AtomicReference<>();
        // Named like the WebView's bridge thread. WebActivityTest's shadow reports this name when
        // a WebView call runs off the main thread.
        Thread thread = new Thread(() -> {
            try {
                call.run();
            } catch (Throwable t) {
                thrown.set(t);
            }
        }, "JavaBridge");
        thread.start();
        // join makes the call finish before the test asserts. Work it posted to the main looper
        // still waits for idle().
        thread.join();
        // A throw on the other thread would otherwise be lost; wrapping it fails the test on the
        // JUnit thread.
        if (thrown.get() != null) {
            throw new AssertionError(thrown.get());
        }
    }

    public static Intent awaitStarted(Activity activity) throws InterruptedException {
        // peek leaves the intent in place; get then consumes it, so the next call sees the
        // following start.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Starts the app as the launcher does: Splash gets the start data and opens WebActivity. */
    protected WebActivity launch() throws InterruptedException {
        // Splash needs an app entry for APP_ID; with no first-run URL, WebActivity opens the home
        // URL.
        server.addApp(SwingVariable.APP_ID, "http://site.example/home", null);
        Intent next = awaitStarted(Robolectric.buildActivity(Splash.class).setup().get());
        // Built from the intent Splash produced, as the system would start it.
        return Robolectric.buildActivity(WebActivity.class, next).setup().get();
    }

    public static ActivityController<WebActivity> webActivity(String url) {
        // Skips Splash and the server; the page URL comes straight from the "url" extra.
        return Robolectric.buildActivity(WebActivity.class, new Intent().putExtra("url", url)).setup();
    }

    /** Takes the activity and the bridge object that it registered on its WebView, as a page reaches it. */
    protected void open(WebActivity activity) {
        web = activity;
        // The object a page calls, found under the name the activity registered.
        bridge = (SwingJavaScriptModule) shadowOf(activity.webView).getJavascriptInterface("SwingJavaScriptModule");
    }

    /** What the app last evaluated in the page, once the main looper ran. */
    public static String lastJs(WebActivity activity) {
        // Runs the main looper first, so script posted there has been evaluated.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity.webView).getLastEvaluatedJavascript();
    }

    public static String loadedUrl(WebActivity activity) {
        return shadowOf(activity.webView).getLastLoadedUrl();
    }
}
