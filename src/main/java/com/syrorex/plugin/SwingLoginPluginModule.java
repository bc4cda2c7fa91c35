/*
 * Registers a site member with the API server for this device, or removes that link, and keeps the
 * server's ids in the default shared preferences. Login posts appId, userId, userName and optional
 * group names, then stores user_id and user_db_id from the reply and calls
 * SwingVariable.resetDataByUserData so the rest of the app sees the new member. Logout clears
 * those two keys and resets first, and only then tells the server. Both go through post, which
 * adds the device uuid and platform fields and sends a form-encoded POST with Volley.
 */
package com.syrorex.plugin;

import android.content.Context;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.syrorex.webapp.system.resource.SwingVariable;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Links a site's member to this device on the API server, for per-member push
 */
public class SwingLoginPluginModule {

    public void loginExternalUser(Context context, String userId, String userName, String appId) {
        // A null group list means no groupNames field is sent at all.
        loginExternalUserWithGroup(context, userId, userName, null, appId);
    }

    public void loginExternalUserWithGroup(Context context, String userId, String userName, String groupNames, String appId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("appId", appId);
        params.put("userId", userId);
        params.put("userName", userName);
        if (groupNames != null) {
            params.put("groupNames", groupNames);
        }
        // The reply comes later, so the callback keeps the application context, which outlives
        // whatever context the caller passed in.
        Context appContext = context.getApplicationContext();
        post(appContext, "app_member/login-external-user", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // A reply that is not JSON, or has no user_db_id, throws JSONException, so
                    // nothing is stored and no reset happens.
                    String userDbId = new JSONObject(response).getString("user_db_id");
                    // commit writes before it returns, so both ids are saved before
                    // resetDataByUserData runs on the next line.
                    PreferenceManager.getDefaultSharedPreferences(appContext).edit()
                            .putString("user_id", userId)
                            .putString("user_db_id", userDbId)
                            .commit();
                    SwingVariable.resetDataByUserData(appContext);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void logoutExternalUser(Context context) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("appId", SwingVariable.APP_ID);
        // The local sign-out happens before the request, so it stands even when the server call
        // fails.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .remove("user_id")
                .remove("user_db_id")
                .commit();
        SwingVariable.resetDataByUserData(context);
        post(context.getApplicationContext(), "app_member/logout-external-user", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("Ret:", response);
            }
        });
    }

    private void post(Context context, String path, Map<String, String> params, Response.Listener<String> listener) {
        // These keys are written into the caller's own map, so every login and logout form also
        // carries uuid and platform "AND".
        params.put("uuid", SwingVariable.ANDROID_ID);
        params.put("platform", "AND");
        // Failures are only logged, and the success listener is not called for them.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, SwingVariable.getSwingAPIServerHttpUrl(path),
                listener, error -> Log.e("SwingLogin", "request failed: " + error)) {

            @Override
            public Map<String, String> getParams() {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("app-id", SwingVariable.APP_ID);
                headers.put("uuid", SwingVariable.ANDROID_ID);
                headers.put("package_name", SwingVariable.ANDROID_PACKAGE_NAME);
                return headers;
            }
        };
        // Starts with a 2000 ms timeout and retries twice; with multiplier 1.0 the timeout doubles
        // each time, so 2000, 4000, then 8000 ms, for at most three attempts.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(2000, 2, 1.0f));
        // Each call builds its own queue, and the listener below stops that queue once its single
        // request has finished.
        RequestQueue queue = Volley.newRequestQueue(context);
        queue.add(stringRequest);
        queue.addRequestFinishedListener(request -> queue.stop());
    }
}
