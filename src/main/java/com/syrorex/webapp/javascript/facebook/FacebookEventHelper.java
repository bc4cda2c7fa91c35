package com.syrorex.webapp.javascript.facebook;

import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Logs a page's app events with the Facebook SDK
 */
public class FacebookEventHelper {

    private final AppEventsLogger logger;

    public FacebookEventHelper(Context context) {
        logger = AppEventsLogger.newLogger(context);
    }

    public void writeLog(String event) {
        logger.logEvent(event);
    }

    public void writeLog(String event, double value) {
        logger.logEvent(event, value);
    }

    // params: a JSON object whose keys and values go into the event's parameters
    public void writeLog(String event, double value, String params) throws JSONException {
        // Throws JSONException when params is not a JSON object. getString turns numbers and
        // booleans into text, so every event parameter is a string.
        JSONObject jsonObject = new JSONObject(params);
        Bundle bundle = new Bundle();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            bundle.putString(key, jsonObject.getString(key));
        }
        logger.logEvent(event, value, bundle);
    }
}
