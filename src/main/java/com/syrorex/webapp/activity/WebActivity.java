/*
 * The main activity: it hosts the site in a WebView inside a FrameLayout and registers itself in
 * SwingSingleton while alive. It chooses the start URL from the intent or preferences, opens
 * window.open popups as extra WebViews stacked over the main one, and updates the toolbar after
 * each page load. It also runs the menu actions: home, back, share, bookmarks kept as a JSON array
 * in preferences, a list of this app's notifications, and a push switch. The result of permission
 * request 9004 goes back to the page as JavaScript.
 */
package com.syrorex.webapp.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.service.notification.StatusBarNotification;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.preference.PreferenceManager;

import com.syrorex.webapp.R;
import com.syrorex.webapp.javascript.SwingJavaScriptModule;
import com.syrorex.webapp.system.resource.SwingSingleton;
import com.syrorex.webapp.system.resource.SwingVariable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class WebActivity extends BaseMainActivity {

    public WebView webView;
    public FrameLayout layout;
    /**
     * Popups in the order they were opened, newest last; closeSubWebView(null) relies on that
     * order.
     */
    public final ArrayList<WebView> subWebViews = new ArrayList<WebView>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here lets other code reach this activity; onDestroy clears it again.
        SwingSingleton.getInstance().setWebActivity(this);
        // Reset runs before the layout is built, so updateAppForUi reads fresh SwingVariable
        // flags.
        SwingVariable.resetDataByUserData(this);

        layout = new FrameLayout(this);
        webView = newWebView();
        webView.setOnScrollChangeListener((view, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            // Auto-hide only applies when it is turned on and the toolbar is not hidden for good.
            if (SwingVariable.IS_AUTOHIDE_TOOLBAR && !SwingVariable.IS_HIDE_TOOLBAR) {
                // Scrolling down hides the toolbar and scrolling up shows it; an equal scrollY
                // leaves it alone.
                if (scrollY > oldScrollY) {
                    getSupportActionBar().hide();
                } else if (scrollY < oldScrollY) {
                    getSupportActionBar().show();
                }
            }
        });
        layout.addView(webView);
        setContentView(layout);
        updateAppForUi();

        // The URL is picked in order: intent, then firstRunUrl on a first run, then the saved
        // homeUrl, then WEBVIEW_LOAD_SRC. For example, a first run with no firstRunUrl stored and
        // no homeUrl loads WEBVIEW_LOAD_SRC.
        String url = urlOf(getIntent());
        if (url == null) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
            url = SwingVariable.IS_FIRST_RUN ? pref.getString("firstRunUrl", null) : null;
            if (url == null) {
                url = pref.getString("homeUrl", SwingVariable.WEBVIEW_LOAD_SRC);
            }
        }
        webView.loadUrl(url);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the new intent; an intent without a URL
        // leaves the current page as it is.
        setIntent(intent);
        String url = urlOf(intent);
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onDestroy() {
        // The slot is cleared only if it still points at this instance, so a newer activity that
        // registered later stays registered.
        if (SwingSingleton.getInstance().getWebActivity() == this) {
            SwingSingleton.getInstance().setWebActivity(null);
        }
        super.onDestroy();
    }

    // the url extra, else the data URI
    private static String urlOf(Intent intent) {
        if (intent == null) {
            return null;
        }
        // The "url" extra wins over the data URI when both are present.
        String url = intent.getStringExtra("url");
        if (url == null && intent.getData() != null) {
            url = intent.getData().toString();
        }
        return url;
    }

    // a WebView with the bridge, which keeps navigation inside and opens window.open in a popup
    private WebView newWebView() {
        WebView view = new WebView(this);
        view.getSettings().setJavaScriptEnabled(true);
        view.getSettings().setDomStorageEnabled(true);
        // Both settings must be on for window.open to reach onCreateWindow below.
        view.getSettings().setSupportMultipleWindows(true);
        view.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Each WebView, popups included, gets its own bridge bound to that view.
        view.addJavascriptInterface(new SwingJavaScriptModule(this, view), "SwingJavaScriptModule");
        view.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load every URL itself, so links open inside the
                // app.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                RebuildToolbar();
            }
        });
        view.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // Popups are built by this same method, so a popup can open popups of its own; a
                // later FrameLayout child is drawn on top of the main page.
                WebView popup = newWebView();
                subWebViews.add(popup);
                layout.addView(popup);
                ((WebView.WebViewTransport) resultMsg.obj).setWebView(popup);
                // The new view goes back through the transport message, which hands it to the page
                // that called window.open.
                resultMsg.sendToTarget();
                return true;
            }

            @Override
            public void onCloseWindow(WebView window) {
                // window.close in a popup arrives here and removes that popup.
                closeSubWebView(window);
            }
        });
        return view;
    }

    // closes the given popup, or the newest one when given null
    public void closeSubWebView(WebView subWebView) {
        // With null and an empty list, nothing is chosen and the method does nothing.
        if (subWebView == null && !subWebViews.isEmpty()) {
            subWebView = subWebViews.get(subWebViews.size() - 1);
        }
        // remove returns false for any view not in the list, such as the main webView, so only
        // popups are ever destroyed here.
        if (subWebView != null && subWebViews.remove(subWebView)) {
            layout.removeView(subWebView);
            subWebView.destroy();
        }
    }

    public void updateAppForUi() {
        if (SwingVariable.IS_HIDE_TOOLBAR) {
            getSupportActionBar().hide();
        } else {
            getSupportActionBar().show();
        }
    }

    // the page's title, and an up arrow while the WebView can go back
    public void RebuildToolbar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(webView.getTitle());
        // The up arrow appears only while there is history to go back to; onOptionsItemSelected
        // maps it to goBack.
        actionBar.setDisplayHomeAsUpEnabled(webView.canGoBack());
    }

    public void goHome() {
        // Home uses the saved homeUrl, never firstRunUrl.
        webView.loadUrl(PreferenceManager.getDefaultSharedPreferences(this).getString("homeUrl", SwingVariable.WEBVIEW_LOAD_SRC));
    }

    public void goBack() {
        if (webView.canGoBack()) {
            webView.goBack();
        }
    }

    public void goForward() {
        if (webView.canGoForward()) {
            webView.goForward();
        }
    }

    public void finishActivity() {
        finish();
    }

    public void showMenu() {
        // runOnUiThread runs the call at once on the UI thread, or posts it there from any other
        // thread.
        runOnUiThread(this::openOptionsMenu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.web_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // android.R.id.home is the toolbar's up arrow.
        if (id == android.R.id.home) {
            goBack();
        } else if (id == R.id.menu_home) {
            goHome();
        } else if (id == R.id.menu_share) {
            doShare();
        } else if (id == R.id.menu_bookmark) {
            doBookmark();
        } else if (id == R.id.menu_bookmarks) {
            goToBookmarkList();
        } else if (id == R.id.menu_notifications) {
            goToNotificationList();
        } else if (id == R.id.menu_settings) {
            goToSetting();
        } else {
            // Items not handled here go to the superclass, which decides the return value.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    public void doShare() {
        runOnUiThread(() -> doShareWithUrl(webView.getUrl()));
    }

    public void doShareWithUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, url);
        startActivity(Intent.createChooser(intent, getString(R.string.share)));
    }

    /**
     * Bookmarks are stored as one JSON array string under "bookmarks"; text that does not parse
     * gives an empty list, so the next save replaces it.
     */
    private JSONArray bookmarks() {
        try {
            return new JSONArray(PreferenceManager.getDefaultSharedPreferences(this).getString("bookmarks", "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    // keeps the current page in the bookmark list, once per URL
    public void doBookmark() {
        runOnUiThread(() -> {
            JSONArray bookmarks = bookmarks();
            String url = webView.getUrl();
            for (int i = 0; i < bookmarks.length(); i++) {
                // Duplicates are found by exact URL string, so two URLs that differ only in a
                // query or fragment both get stored.
                if (bookmarks.optJSONObject(i).optString("url").equals(url)) {
                    Toast.makeText(this, R.string.bookmark_exists, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            try {
                // JSONObject.put with a null title drops the key, so the list then shows that
                // entry by its URL.
                bookmarks.put(new JSONObject().put("title", webView.getTitle()).put("url", url));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // apply writes in the background, so the list is usable again at once.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("bookmarks", bookmarks.toString()).apply();
            Toast.makeText(this, R.string.bookmark_added, Toast.LENGTH_SHORT).show();
        });
    }

    public void goToBookmarkList() {
        runOnUiThread(() -> {
            JSONArray bookmarks = bookmarks();
            String[] titles = new String[bookmarks.length()];
            for (int i = 0; i < titles.length; i++) {
                JSONObject bookmark = bookmarks.optJSONObject(i);
                // A missing title falls back to the URL.
                titles[i] = bookmark.optString("title", bookmark.optString("url"));
            }
            new AlertDialog.Builder(this).setTitle(R.string.bookmarks)
                    .setItems(titles, (dialog, which) -> webView.loadUrl(bookmarks.optJSONObject(which).optString("url")))
                    .show();
        });
    }

    // this app's notifications now in the status bar
    public void goToNotificationList() {
        runOnUiThread(() -> {
            // getActiveNotifications lists only this app's notifications that are still in the
            // status bar.
            StatusBarNotification[] notifications = ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).getActiveNotifications();
            String[] items = new String[notifications.length];
            for (int i = 0; i < items.length; i++) {
                Bundle extras = notifications[i].getNotification().extras;
                items[i] = extras.getCharSequence("android.title") + "\n" + extras.getCharSequence("android.text");
            }
            // A null listener means tapping a row just closes the dialog.
            new AlertDialog.Builder(this).setTitle(R.string.notifications).setItems(items, null).show();
        });
    }

    // the app's settings: the push switch
    public void goToSetting() {
        runOnUiThread(() -> {
            Switch pushSwitch = new Switch(this);
            pushSwitch.setText(R.string.push_notifications);
            pushSwitch.setChecked(SwingVariable.IS_NOTIFICATION_SETTING);
            // Each toggle calls enablePush or disablePush straight away; there is no save button.
            pushSwitch.setOnCheckedChangeListener((button, isChecked) -> {
                if (isChecked) {
                    SwingVariable.enablePush(this);
                } else {
                    SwingVariable.disablePush(this);
                }
            });
            new AlertDialog.Builder(this).setTitle(R.string.settings).setView(pushSwitch).show();
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 9004 is the request code this activity answers; other codes only reach the superclass.
        if (requestCode == 9004) {
            // An empty result, as when the request is cancelled, counts as denied; only the first
            // permission is checked.
            boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            webView.evaluateJavascript("swingWebViewPlugin.callbackStore['requestPermission']('" + (granted ? "granted" : "denied") + "')", null);
        }
    }
}
