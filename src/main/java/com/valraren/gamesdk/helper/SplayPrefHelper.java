/*
 * Wraps the private splay_pref SharedPreferences file, with one accessor per key. getInstance
 * builds a new wrapper on every call, but all wrappers read and write the same file, so values
 * written through one are seen by the others. Writes use apply: they reach memory at once and
 * reach disk in the background. Getters return an empty string for a missing key.
 */
package com.valraren.gamesdk.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own values, kept in one SharedPreferences file.
 */
public class SplayPrefHelper {
    private static final String PREF_NAME = "splay_pref";

    private final SharedPreferences preferences;

    private SplayPrefHelper(Context context) {
        // Uses the application context, so the wrapper keeps no reference to an activity passed
        // in.
        preferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns null when there is no context to read the preferences from.
     */
    public static SplayPrefHelper getInstance(Context context) {
        return context == null ? null : new SplayPrefHelper(context);
    }

    private void putString(String key, String value) {
        // Each setter makes its own single-key edit, so two setters called in a row are two
        // separate applies.
        preferences.edit().putString(key, value).apply();
    }

    public void setVtcPayload(String payload) {
        putString("vtc_payload", payload);
    }

    public void setOperationPayload(String payload) {
        putString("operation_payload", payload);
    }

    public void setOnesignal_key(String key) {
        putString("onesignal_key", key);
    }

    public void setGoogleAdvertising(String advertisingId) {
        putString("google_advertising", advertisingId);
    }

    public void setInstanceId(String instanceId) {
        putString("instance_id", instanceId);
    }

    public String getTokenFirebase() {
        // An empty string, not null, when no token was saved.
        return preferences.getString("token_firebase", "");
    }

    public void setTokenFirebase(String token) {
        putString("token_firebase", token);
    }

    public String getUserId() {
        return preferences.getString("user_id", "");
    }

    public String getAccessToken() {
        // Utils.requestAccessToken sends this value and replaces it with the server's new token
        // when the request succeeds.
        return preferences.getString("access_token", "");
    }

    public void setAccessToken(String accessToken) {
        putString("access_token", accessToken);
    }
}
