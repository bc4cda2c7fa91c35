/*
 * Robolectric tests of the SwingJavaScriptModule calls a page makes: variables, Facebook events,
 * text-to-speech, contacts, status bar, notifications, links, login, HTTP pass-through, clipboard,
 * device info, push, cookies, store, UI style, SwingUtils helpers and media saving. Before each
 * test, launch runs the full Splash-to-WebActivity start against the test server, and open takes
 * the activity's bridge. Tests call the bridge and read the result from the last evaluated
 * JavaScript, a started intent, the server's member and device records, or the rows and file
 * captured by Recorder.
 */
package com.syrorex.webapp.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.util.Base64;
import android.webkit.CookieManager;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.syrorex.utils.SwingUtils;
import com.syrorex.webapp.TestSupport;
import com.syrorex.webapp.system.resource.SwingSingleton;
import com.syrorex.webapp.system.resource.SwingVariable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest extends TestSupport {

    /** Records what the app writes to a content provider; files go to a temp file. */
    public static class Recorder extends ContentProvider {
        /**
         * Copies of every inserted row in insertion order; tests read them by index.
         */
        public final List<ContentValues> rows = new ArrayList<>();
        /**
         * The temp file made by the latest openFile call, so a test can check that bytes were
         * written.
         */
        public File file;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public Uri insert(Uri uri, ContentValues values) {
            rows.add(new ContentValues(values));
            // The returned id equals the new row count, so the first row gets /1 and the second
            // /2.
            return ContentUris.withAppendedId(uri, rows.size());
        }
        @Override public int update(Uri uri, ContentValues values, String s, String[] a) {
            // An update is recorded as one more row, so an insert followed by an update shows as
            // two entries; the result is always 1 here, since insert never returns null.
            return insert(uri, values) == null ? 0 : 1;
        }
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            try {
                // Each call makes a new temp file; mode strings such as rw are converted by
                // parseMode.
                file = File.createTempFile("media", ".png");
            } catch (java.io.IOException e) {
                // Wrapped because openFile may throw only FileNotFoundException.
                throw new java.io.FileNotFoundException(e.toString());
            }
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }
    }

    @Before
    public void startApp() throws Exception {
        // launch registers APP_ID with the server and runs Splash, so the login and device calls
        // below reach the server under APP_ID.
        open(launch());
    }

    /**
     * Pops the next started intent, so each call uses up one.
     */
    private Intent started() {
        return shadowOf(web).getNextStartedActivity();
    }

    @Test
    public void variablesSetLoadGet() {
        bridge.setVariable("coupon", "A1");
        bridge.loadVariable("coupon");
        // loadVariable answers with the bare value as a JSON string, while getVariable wraps it in
        // a value object and then quotes the whole object, which gives the escaped quotes.
        assertEquals("swingWebViewPlugin.callBackInterfaceByApp('loadVariable',\"A1\")", lastJs(web));
        bridge.getVariable("coupon");
        assertEquals("swingWebViewPlugin.callBackInterfaceByApp('getVariable',\"{\\\"value\\\":\\\"A1\\\"}\")", lastJs(web));
    }

    @Test
    public void facebookEventsInThreeForms() {
        // Debug mode with APP_EVENTS logging makes the SDK write events to the log, where
        // ShadowLog captures the names, values and parameters.
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        bridge.addFbEvent("opened");
        bridge.addFbEventWithValue("paid", "9.5");
        bridge.addFbEventWithParams("bought", "2", "{\"item\":\"cap\"}");
        String logs = ShadowLog.getLogs().toString();
        assertTrue(logs, logs.contains("opened"));
        assertTrue(logs.contains("paid") && logs.contains("9.5"));
        assertTrue(logs.contains("bought") && logs.contains("cap"));
    }

    @Test
    public void speakOutViaTtsSpeaksAndAnswersOnInit() {
        // Nothing is spoken before the engine reports init; the first text waits for onInit with
        // SUCCESS, is then spoken, and the page is told the result.
        bridge.speakOutViaTTS("hello");
        assertNull(shadowOf(bridge.tts).getLastSpokenText());
        shadowOf(bridge.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("hello", shadowOf(bridge.tts).getLastSpokenText());
        assertTrue(lastJs(web).startsWith("swingWebViewPlugin.callBackInterfaceByApp('speakOutViaTTS','{\"result\":"));
        // Once the engine is initialised, later text is spoken at once.
        bridge.speakOutViaTTS("again");
        assertEquals("again", shadowOf(bridge.tts).getLastSpokenText());
    }

    @Test
    public void saveContactWritesNameAndPhone() {
        // Registering Recorder under the contacts authority captures the rows that saveContact
        // inserts.
        Recorder contacts = Robolectric.setupContentProvider(Recorder.class, ContactsContract.AUTHORITY);
        bridge.saveContact("Min", "Kim", "010-1234");
        assertEquals("swing2appPluginJs.callback('saveContact',true, null)", lastJs(web));
        // The given name is expected at index 1 and the number at index 2, so the order of the
        // inserts matters.
        assertEquals("Min", contacts.rows.get(1).getAsString(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
        assertEquals("010-1234", contacts.rows.get(2).getAsString(ContactsContract.CommonDataKinds.Phone.NUMBER));
    }

    @Test
    public void statusBarHideAndShow() throws Exception {
        int swipe = android.view.WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE;
        // Called from the bridge thread, the change is posted: the behaviour is not yet swipe
        // right after the call, only after the main looper runs.
        fromPage(bridge::hideStatusBar);
        assertNotEquals(swipe, web.getWindow().getInsetsController().getSystemBarsBehavior());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(swipe, web.getWindow().getInsetsController().getSystemBarsBehavior());
        // Run only to show that showStatusBar does not throw off the main thread, since fromPage
        // rethrows.
        fromPage(bridge::showStatusBar);
    }

    @Test
    public void clearNotificationListEmptiesStatusBar() {
        NotificationManager manager = (NotificationManager) web.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(1, new Notification.Builder(web, "channel_id").setContentTitle("t").build());
        // clearNotificationList must cancel this notification as well.
        bridge.clearNotificationList();
        assertEquals(0, manager.getActiveNotifications().length);
    }

    @Test
    public void externalOpenAndCustomTab() {
        // doExternalOpen sends a plain VIEW intent, while openBrowser sets the Chrome package on
        // its intent.
        bridge.doExternalOpen("http://site.example/ext");
        Intent intent = started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://site.example/ext", intent.getDataString());
        bridge.openBrowser("http://site.example/tab");
        intent = started();
        assertEquals("com.android.chrome", intent.getPackage());
        assertEquals("http://site.example/tab", intent.getDataString());
    }

    @Test
    public void memberLoginWithGroupAndLogout() throws Exception {
        // Login goes over the network, and the user_db_id preference appearing marks its end; the
        // db ids 1 and 2 follow the order of the two logins on the fresh server.
        bridge.doLogin("kim", "Kim");
        await(() -> PreferenceManager.getDefaultSharedPreferences(web).contains("user_db_id"));
        assertEquals("kim", SwingSingleton.getInstance().getUserInfoModel().getUserId());
        assertEquals("1", SwingSingleton.getInstance().getUserInfoModel().getUserDbId());
        bridge.doLoginWithGroup("lee", "Lee", "gold,vip");
        await(() -> "lee".equals(SwingSingleton.getInstance().getUserInfoModel().getUserId()));
        assertEquals("2", SwingSingleton.getInstance().getUserInfoModel().getUserDbId());
        // The comma-separated group string is expected at the server as a list.
        assertEquals("[gold, vip]", server.members.get(SwingVariable.APP_ID).get("lee").groups.toString());

        // Logout switches the user to GUEST at once, while the server's device lists empty later,
        // hence the wait; both earlier members must end with no devices.
        bridge.doLogout();
        assertEquals("GUEST", SwingSingleton.getInstance().getUserInfoModel().getUserId());
        await(() -> server.members.get(SwingVariable.APP_ID).get("lee").devices.isEmpty());
        assertTrue(server.members.get(SwingVariable.APP_ID).get("kim").devices.isEmpty());
    }

    /**
     * Sends a pass-through request built from a JSON spec and waits until the last evaluated
     * JavaScript changes, so each answer must differ from the one before it.
     */
    private String callOnApp(String method, String path) throws Exception {
        String before = lastJs(web);
        bridge.requestCallOnApp("{\"url\":\"" + server.url() + path + "\",\"method\":\"" + method + "\",\"parameter\":{\"appId\":\"app9\",\"userId\":\"u\"}}");
        await(() -> !java.util.Objects.equals(before, lastJs(web)));
        return lastJs(web);
    }

    @Test
    public void requestCallOnAppAnswersJsonTextAndErrors() throws Exception {
        // The answer embeds the server reply as escaped JSON: an object for the login, the text OK
        // for the device update, and a 404 code for an unknown path; lower-case post is accepted.
        assertTrue(callOnApp("GET", "v2_2015_11_21/app_member/login-external-user").contains("\\\"response\\\":{\\\"user_db_id\\\":\\\"1\\\"}"));
        // The parameter object is forwarded, so the server now has member u under app9.
        assertTrue(server.members.get("app9").containsKey("u"));
        assertTrue(callOnApp("post", "v2_2015_11_21/app_device/update-device").contains("\\\"response\\\":\\\"OK\\\""));
        assertTrue(callOnApp("post", "nowhere").contains("\\\"code\\\":\\\"404\\\""));
    }

    @Test
    public void copyToClipboard() {
        bridge.copyToClipboard("copied");
        ClipboardManager clipboard = (ClipboardManager) web.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("copied", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void appVersionAndDeviceInfo() {
        bridge.getAppVersion();
        String js = lastJs(web);
        // uuid is the ANDROID_ID that TestSupport writes into secure settings.
        assertTrue(js.contains("\"app_version\":\"1.0\"") && js.contains("\"uuid\":\"device-1\""));
        assertTrue(js.contains("\"package_name\":\"com.syrorex.webapp\""));
    }

    @Test
    public void pushOffAndOn() {
        // Push state is kept both in SwingVariable and in the Notification_switch_data preference,
        // as disabled or enabled.
        bridge.inactivePush();
        assertFalse(SwingVariable.IS_NOTIFICATION_SETTING);
        assertEquals("disabled", PreferenceManager.getDefaultSharedPreferences(web).getString("Notification_switch_data", null));
        bridge.activePush();
        assertTrue(SwingVariable.IS_NOTIFICATION_SETTING);
        assertEquals("enabled", PreferenceManager.getDefaultSharedPreferences(web).getString("Notification_switch_data", null));
    }

    @Test
    public void clearCookieAndCache() {
        CookieManager.getInstance().setCookie("http://site.example", "sid=1");
        bridge.clearCookie();
        bridge.clearCache();
        // Both clears are checked after the looper runs; the cache clear must reach the WebView.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(CookieManager.getInstance().getCookie("http://site.example"));
        assertTrue(shadowOf(web.webView).wasClearCacheCalled());
    }

    @Test
    public void reviewFallsBackToStoreAndPlayStoreOpens() throws Exception {
        // doOpenReview is expected to fall back to the store page for the package and starts it
        // asynchronously, hence the wait, while doOpenPlayStore starts it at once.
        bridge.doOpenReview();
        await(() -> shadowOf(web).peekNextStartedActivity() != null);
        assertEquals("market://details?id=com.syrorex.webapp", started().getDataString());
        bridge.doOpenPlayStore();
        assertEquals("market://details?id=com.syrorex.webapp", started().getDataString());
    }

    @Test
    public void firstRunAndUiStyle() {
        bridge.isFirstRun();
        // isFirstRun answers a JSON boolean, true after launch on the fresh server.
        assertEquals("swingWebViewPlugin.callBackInterfaceByApp('isFirstRun','{\"result\":true}')", lastJs(web));
        bridge.getDeviceUiStyle();
        assertEquals("swingWebViewPlugin.callBackInterfaceByApp('getDeviceUiStyle','light')", lastJs(web));
        // Adding the night qualifier changes the reported style to dark.
        RuntimeEnvironment.setQualifiers("+night");
        bridge.getDeviceUiStyle();
        assertTrue(lastJs(web).endsWith("'dark')"));
    }

    @Test
    public void notificationStatesAndSettingsScreens() {
        bridge.isNotificationEnabled();
        // Before POST_NOTIFICATIONS is granted the state is off_on_permission; granting gives 1,
        // the app switch off gives off_on_app, and system notifications off gives off_on_system
        // even while the app switch is still off.
        assertTrue(lastJs(web).contains("off_on_permission"));
        shadowOf(web.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        assertEquals("1", SwingUtils.isNotificationEnabled(web));
        SwingVariable.IS_NOTIFICATION_SETTING = false;
        assertEquals("off_on_app", SwingUtils.isNotificationEnabled(web));
        shadowOf((NotificationManager) web.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        assertEquals("off_on_system", SwingUtils.isNotificationEnabled(web));

        // system opens ACTION_APP_NOTIFICATION_SETTINGS, and app opens a screen addressed by a
        // package: URI for this app.
        bridge.goToNotificationSetting("system");
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, started().getAction());
        bridge.goToNotificationSetting("app");
        assertEquals("package:com.syrorex.webapp", started().getDataString());
    }

    @Test
    public void jsonValidOnlyForObjects() {
        // Only a JSON object counts: an array or plain text is rejected.
        assertTrue(SwingUtils.isJSONValid("{\"a\":1}"));
        assertFalse(SwingUtils.isJSONValid("[1]"));
        assertFalse(SwingUtils.isJSONValid("OK"));
    }

    @Test
    public void userDataWithoutIdIsGuestWithoutDbId() {
        // A stored db id without a user id does not survive the reset: the user becomes GUEST with
        // no db id.
        PreferenceManager.getDefaultSharedPreferences(web).edit().putString("user_db_id", "7").commit();
        SwingVariable.resetDataByUserData(web);
        assertEquals("GUEST", SwingSingleton.getInstance().getUserInfoModel().getUserId());
        assertNull(SwingSingleton.getInstance().getUserInfoModel().getUserDbId());
    }

    @Test
    public void base64ImageSavedToGallery() {
        Recorder media = Robolectric.setupContentProvider(Recorder.class, MediaStore.AUTHORITY);
        // A 2x2 bitmap is compressed to PNG and base64-encoded as the page would send it.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(2, 2, android.graphics.Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        bridge.saveBase64ImageToGallery(Base64.encodeToString(png.toByteArray(), Base64.DEFAULT));
        // Row 0 is the insert with the MIME type and row 1 the update that sets IS_PENDING to 0;
        // the file from openFile must hold the bytes.
        assertEquals("image/png", media.rows.get(0).getAsString(MediaStore.Images.Media.MIME_TYPE));
        assertEquals(Integer.valueOf(0), media.rows.get(1).getAsInteger(MediaStore.Images.Media.IS_PENDING));
        assertTrue(media.file.length() > 0);
    }

    @Test
    public void printPageReachesPrintManager() {
        bridge.printPage();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Robolectric reports the print feature as unavailable, so the PrintManager log message
        // shows that the call reached it.
        assertEquals("Feature android.software.print not available", ShadowLog.getLogsForTag("PrintManager").get(0).msg);
    }
}
