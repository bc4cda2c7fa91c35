package com.syrorex.stub;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;

import com.syrorex.webapp.activity.Splash;
import com.syrorex.webapp.activity.WebActivity;
import com.syrorex.webapp.system.resource.SwingVariable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: Robolectric stands in for the Android host. Starts the API server's stand-in with this
 * app in its table, points the app at it, launches Splash as the launcher intent would, and prints
 * what happens. Run with: mvn -q test -Dtest=StartApp (surefire's test run leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ApiServer server = new ApiServer();
        server.addApp(SwingVariable.APP_ID, server.url() + "home", null);
        SwingVariable.SWING_SERVER_URL = server.url();
        System.out.println("start: API server stand-in at " + server.url());

        // the device's id, which a real device has
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f1c2a9e7b3d4c60");
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Splash splash = Robolectric.buildActivity(Splash.class, launcher).setup().get();
        Intent next = null;
        for (long end = System.currentTimeMillis() + 30000; next == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        for (long end = System.currentTimeMillis() + 10000; server.devices.isEmpty() && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("start: Splash started " + (next == null ? "nothing" : next.getComponent().getClassName()));
        WebActivity webActivity = Robolectric.buildActivity(WebActivity.class, next).setup().get();
        WebView webView = webActivity.webView;
        System.out.println("start: WebActivity's WebView loads " + shadowOf(webView).getLastLoadedUrl());
        System.out.println("start: devices the server recorded: " + server.devices);
        server.stop();
    }
}
