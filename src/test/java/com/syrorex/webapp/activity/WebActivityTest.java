/*
 * Robolectric tests of WebActivity features that a page reaches through the SwingJavaScriptModule
 * bridge registered on its WebView: popups, toolbar, home, history, share, bookmarks,
 * notifications, settings, menu and permissions. Before each test a new WebActivity is opened on a
 * fixed URL, and open takes its bridge. Many results appear only after posted work runs, so the
 * tests idle the main looper before they assert. Answers sent back to the page are read from the
 * WebView's last evaluated JavaScript.
 */
package com.syrorex.webapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.Switch;

import androidx.appcompat.app.ActionBar;

import com.syrorex.webapp.TestSupport;
import com.syrorex.webapp.system.resource.SwingVariable;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest extends TestSupport {

    /** A WebView whose history calls, as on a device, throw off the main thread. */
    @Implements(WebView.class)
    public static class ShadowWebViewOnMainThread extends ShadowWebView {
        /**
         * Throws unless it runs on the main looper's thread, so a history call that the bridge
         * forwards from the JavaBridge thread of fromPage without posting it to the main thread
         * fails the test.
         */
        private static void onMainThread() {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                throw new IllegalStateException("A WebView method was called on thread " + Thread.currentThread().getName());
            }
        }
        /**
         * Only these three calls are checked; goBack and goForward are counted by the shadow
         * instead.
         */
        @Implementation @Override protected boolean canGoBack() { onMainThread(); return super.canGoBack(); }
        @Implementation @Override protected boolean canGoForward() { onMainThread(); return super.canGoForward(); }
        @Implementation @Override protected void reload() { onMainThread(); super.reload(); }
    }

    @Before
    public void openWebActivity() {
        // Each test gets a new activity at site.example/a, which the share and bookmark tests use
        // as the current page.
        open(webActivity("http://site.example/a").get());
    }

    /**
     * Idles the main looper first, because dialogs are shown from posted work, then returns the
     * newest AlertDialog.
     */
    private AlertDialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void closePopupClosesNewestPopupWebView() {
        // The message targets the main looper and carries a WebViewTransport, in the form that
        // onCreateWindow receives for a new window.
        Message message = Message.obtain(new Handler(Looper.getMainLooper()));
        message.obj = web.webView.new WebViewTransport();
        // isDialog is false and isUserGesture is true; a popup WebView is expected in subWebViews
        // with the bridge registered on it as well.
        shadowOf(web.webView).getWebChromeClient().onCreateWindow(web.webView, false, true, message);
        WebView popup = web.subWebViews.get(0);
        assertNotNull(shadowOf(popup).getJavascriptInterface("SwingJavaScriptModule"));

        // Closing must remove the newest popup from both the list and the layout once the looper
        // runs.
        bridge.doClosePopup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(web.subWebViews.isEmpty());
        assertEquals(-1, web.layout.indexOfChild(popup));
    }

    @Test
    public void toolbarOnOffAndAutoHideOnScroll() {
        ActionBar bar = web.getSupportActionBar();
        // With N, N the bar is hidden; with Y, Y it is shown and then follows scrolling.
        bridge.updateAppForToolbar("N", "N");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(bar.isShowing());

        bridge.updateAppForToolbar("Y", "Y");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(bar.isShowing());
        // Scrolling down to 300 hides the bar at once, while scrolling back up to 100 shows it
        // only after delayed work, so the looper is advanced by one second.
        web.webView.scrollTo(0, 300);
        assertFalse(bar.isShowing());
        web.webView.scrollTo(0, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(bar.isShowing());
    }

    @Test
    public void homeLoadsHomeUrl() {
        // goHome reads homeUrl from the default preferences, so the value is committed before the
        // call.
        PreferenceManager.getDefaultSharedPreferences(web).edit().putString("homeUrl", "http://site.example/home").commit();
        bridge.goHome();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://site.example/home", loadedUrl(web));
    }

    /**
     * Uses the strict shadow, so each history call must be posted to the main thread; the bridge
     * is called from a JavaBridge thread through fromPage.
     */
    @Test
    @Config(shadows = ShadowWebViewOnMainThread.class)
    public void historyNavigationAndToolbarUpArrow() throws Exception {
        // Three entries, with c finished loading, give the page a back stack, so the toolbar shows
        // the up arrow.
        shadowOf(web.webView).pushEntryToHistory("http://site.example/a");
        shadowOf(web.webView).pushEntryToHistory("http://site.example/b");
        shadowOf(web.webView).pushEntryToHistory("http://site.example/c");
        shadowOf(web.webView).getWebViewClient().onPageFinished(web.webView, "http://site.example/c");
        assertTrue((web.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        fromPage(bridge::isCanBack);
        // isCanBack answers through callBackInterfaceByApp with result true as a quoted string.
        assertEquals("swingWebViewPlugin.callBackInterfaceByApp('isCanBack','{\"result\":\"true\"}')", lastJs(web));

        // Each of the two back calls must reach goBack once the looper runs.
        fromPage(bridge::back);
        fromPage(bridge::back);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(web.webView).getGoBackInvocations());
        fromPage(bridge::isCanForward);
        assertEquals("swingWebViewPlugin.callBackInterfaceByApp('isCanForward','{\"result\":\"true\"}')", lastJs(web));
        fromPage(bridge::refresh);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(web.webView).getReloadInvocations());
        // refresh must reload without going forward, so the forward count is still zero here.
        assertEquals(0, shadowOf(web.webView).getGoForwardInvocations());
        fromPage(bridge::forward);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(web.webView).getGoForwardInvocations());
        // clearWebViewRouteHistory must clear the WebView history once the looper runs.
        bridge.clearWebViewRouteHistory();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(web.webView).wasClearHistoryCalled());
    }

    @Test
    public void shareCurrentPageAndGivenUrl() {
        // doShare starts a chooser whose wrapped EXTRA_INTENT carries the current URL as
        // EXTRA_TEXT; doShareWithUrl shares the given URL instead.
        bridge.doShare();
        Intent chooser = shadowOf(web).getNextStartedActivity();
        assertEquals("http://site.example/a", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        bridge.doShareWithUrl("http://site.example/x");
        chooser = shadowOf(web).getNextStartedActivity();
        assertEquals("http://site.example/x", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void bookmarkOncePerUrlAndLoadFromList() {
        // The first bookmark of a URL reports Bookmark added and a second one of the same URL
        // reports Already bookmarked, so each URL is stored once.
        bridge.doBookmark();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Bookmark added", ShadowToast.getTextOfLatestToast());
        bridge.doBookmark();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Already bookmarked", ShadowToast.getTextOfLatestToast());

        // Moving on to b makes the check meaningful: the list must still hold only a, and clicking
        // that item loads a again.
        web.webView.loadUrl("http://site.example/b");
        bridge.goToBookmarkList();
        AlertDialog list = dialog();
        assertEquals(1, shadowOf(list).getItems().length);
        shadowOf(list).clickOnItem(0);
        assertEquals("http://site.example/a", loadedUrl(web));
    }

    @Test
    public void notificationListShowsActiveNotifications() {
        NotificationManager manager = (NotificationManager) web.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification posted to channel_id must appear in the list as its title and its text on
        // separate lines.
        manager.notify(1, new Notification.Builder(web, "channel_id").setContentTitle("Sale").setContentText("Today only").build());
        bridge.goToNotificationList();
        assertEquals("Sale\nToday only", shadowOf(dialog()).getItems()[0].toString());
    }

    @Test
    public void settingsSwitchTurnsPushOff() {
        bridge.goToSetting();
        // The settings dialog's view is the push switch, checked because the reset leaves
        // IS_NOTIFICATION_SETTING true.
        Switch pushSwitch = (Switch) shadowOf(dialog()).getView();
        assertTrue(pushSwitch.isChecked());
        // Unchecking it turns push off both in SwingVariable and in the Notification_switch_data
        // preference, which is stored as disabled.
        pushSwitch.setChecked(false);
        assertFalse(SwingVariable.IS_NOTIFICATION_SETTING);
        assertEquals("disabled", PreferenceManager.getDefaultSharedPreferences(web).getString("Notification_switch_data", null));
    }

    @Test
    public void menuShowsTheScreenActions() {
        bridge.showMenu();
        shadowOf(Looper.getMainLooper()).idle();
        // The menu is expected to hold exactly six items.
        assertEquals(6, shadowOf(web).getOptionsMenu().size());
    }

    @Test
    public void permissionCheckAndRequestAnswerThePage() {
        // WRITE_CONTACTS starts ungranted in the Robolectric app, so the first check answers
        // denied.
        String permission = Manifest.permission.WRITE_CONTACTS;
        bridge.checkPermission(permission);
        assertTrue(lastJs(web).endsWith("('denied')"));
        bridge.requestPermission(permission);
        // requestPermission asks the system with request code 9004, and the test feeds a denial
        // back through onRequestPermissionsResult with that same code.
        assertEquals(9004, shadowOf(web).getLastRequestedPermission().requestCode);
        web.onRequestPermissionsResult(9004, new String[]{permission}, new int[]{PackageManager.PERMISSION_DENIED});
        // The denial is reported to the page through callbackStore['requestPermission'].
        assertTrue(lastJs(web).startsWith("swingWebViewPlugin.callbackStore['requestPermission']('denied')"));

        // Once the permission is granted, both requestPermission and checkPermission answer
        // granted.
        shadowOf(web.getApplication()).grantPermissions(permission);
        bridge.requestPermission(permission);
        assertEquals("swingWebViewPlugin.callbackStore['requestPermission']('granted')", lastJs(web));
        bridge.checkPermission(permission);
        assertEquals("swingWebViewPlugin.callbackStore['checkPermission']('granted')", lastJs(web));
    }
}
