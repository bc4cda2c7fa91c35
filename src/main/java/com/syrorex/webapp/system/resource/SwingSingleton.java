/*
 * Keeps one process-wide object that carries app state between screens: the launch activity, the
 * web activity, the start-up JSON and the current user model. Each is a plain field with a getter
 * and a setter and no locking. Every field starts null, so callers must set a value before they
 * read it, and the tests reset all four to null after each run. The push token is not stored here
 * but read from OneSignal on each call.
 */
package com.syrorex.webapp.system.resource;

import android.app.Activity;

import com.onesignal.OSDeviceState;
import com.onesignal.OneSignal;
import com.syrorex.webapp.activity.WebActivity;
import com.syrorex.webapp.model.UserInfoModel;

import org.json.JSONObject;

public class SwingSingleton {

    /**
     * Built eagerly when the class is initialised, so getInstance never returns null and needs no
     * lock.
     */
    private static final SwingSingleton instance = new SwingSingleton();

    private Activity launchActivity;
    private WebActivity webActivity;
    private JSONObject initData;
    private UserInfoModel userInfoModel;

    public static SwingSingleton getInstance() {
        return instance;
    }

    public Activity getLaunchActivity() {
        return launchActivity;
    }

    public void setLaunchActivity(Activity launchActivity) {
        this.launchActivity = launchActivity;
    }

    public WebActivity getWebActivity() {
        return webActivity;
    }

    public void setWebActivity(WebActivity webActivity) {
        this.webActivity = webActivity;
    }

    public JSONObject getInitData() {
        return initData;
    }

    public void setInitData(JSONObject initData) {
        this.initData = initData;
    }

    public UserInfoModel getUserInfoModel() {
        return userInfoModel;
    }

    public void setUserInfoModel(UserInfoModel userInfoModel) {
        this.userInfoModel = userInfoModel;
    }

    // the push token that OneSignal holds for this device, null until it has one
    public String getDeviceToken() {
        OSDeviceState deviceState = OneSignal.getDeviceState();
        return deviceState == null ? null : deviceState.getPushToken();
    }
}
