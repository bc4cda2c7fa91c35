/*
 * Small static helpers used around the web app: a JSON validity check, a string code for whether
 * this app's notifications can appear, and two intents that open the system settings for this app.
 * The notification check tests a chain of conditions and returns the first one that blocks
 * notifications.
 */
package com.syrorex.utils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.syrorex.webapp.system.resource.SwingVariable;

import org.json.JSONException;
import org.json.JSONObject;

public class SwingUtils {

    // true when the text parses as a JSON object
    public static boolean isJSONValid(String text) {
        try {
            // The catch also covers NullPointerException, so a failure of that kind returns false
            // as well.
            new JSONObject(text);
            return true;
        } catch (JSONException | NullPointerException e) {
            return false;
        }
    }

    // "1" when the app's notifications can show, else where they are turned off
    public static String isNotificationEnabled(Context context) {
        // The checks run in a fixed order and the first failure wins. With the permission denied
        // and the app switch also off, the result is "off_on_permission". Below API 33 there is no
        // runtime notification permission, so this step is skipped.
        if (Build.VERSION.SDK_INT >= 33 && ContextCompat.checkSelfPermission(context,
                Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            return "off_on_permission";
        }
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            return "off_on_system";
        }
        // This is the app's own push switch, the one the settings dialog in WebActivity flips.
        if (!SwingVariable.IS_NOTIFICATION_SETTING) {
            return "off_on_app";
        }
        return "1";
    }

    // the system's notification settings of this app
    public static void goToNotificationSetting(Context context) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        // NEW_TASK lets startActivity work even when the context passed in is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // this app's info screen in the system settings
    public static void goToNotificationSettingInApp(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
