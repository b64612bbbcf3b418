/*
 * Deep-link and account-server helpers. requestAccessToken posts the stored user id and token and
 * saves the token the server returns. onCheckInfoSuccess builds the getUserInfo listener that
 * records the fetch time and contact flags for each user, and onGetInfoError only logs.
 */
package com.valraren.gamesdk.utils

import android.content.Context
import android.util.Log
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.valraren.gamesdk.helper.SplayNetworkHelper
import com.valraren.gamesdk.helper.SplayPrefHelper
import com.valraren.splay.R
import org.json.JSONObject

object Utils {
    const val TAG = "Utils"

    /**
     * The raw, still percent-encoded value of a link's operationPayload query parameter, or of its
     * payload parameter for other links; null when the link has neither.
     */
    fun extractOperationPayloadRaw(url: String): String? {
        // Example: ?operationPayload=a%2Bb&x=1 picks operationPayload and returns a%2Bb, while
        // ?payload=xyz returns xyz.
        val key = if (url.contains("operationPayload")) "operationPayload" else "payload"
        // The value stops at the next & or #; a parameter present with no value gives an empty
        // string rather than null.
        return Regex("[?&]$key=([^&#]*)").find(url)?.groupValues?.get(1)
    }

    /**
     * Asks the account server for a fresh access token of the stored user and stores it.
     */
    fun requestAccessToken(context: Context) {
        val prefHelper = SplayPrefHelper.getInstance(context)!!
        val body = JSONObject().put("user_id", prefHelper.userId).put("access_token", prefHelper.accessToken)
        // The stored token changes only on success; on error the old token stays and the error is
        // only logged.
        val request = JsonObjectRequest(Request.Method.POST, context.getString(R.string.account_server_url) + "/token", body,
            { response -> prefHelper.accessToken = response.getString("access_token") },
            { error -> Log.e(TAG, "requestAccessToken: $error") })
        // Throws a NullPointerException if SplayGameSDK.init has not run, because getInstance then
        // returns null.
        SplayNetworkHelper.getInstance()!!.requestQueue.add(request)
    }

    /**
     * Stores when the user's info was fetched (in seconds) and whether it holds an email and a
     * phone number, under keys of the stored user.
     */
    fun onCheckInfoSuccess(context: Context) = Response.Listener<JSONObject> { info ->
        Log.i(TAG, "getUserInfo - onSuccess")
        // Keys are prefixed with the stored user id, so user u1 gets u1_time, u1_email and
        // u1_phone.
        val userId = SplayPrefHelper.getInstance(context)!!.userId
        // Stored in seconds: a clock reading of 5,432 ms is stored as 5.
        SharedPrefHelper.writeLong(context, userId + "_time", getLocalTime() / 1000)
        // optString gives an empty string for a missing field, so a missing field and an empty one
        // both store false.
        SharedPrefHelper.writeBoolean(context, userId + "_email", info.optString("email").isNotEmpty())
        SharedPrefHelper.writeBoolean(context, userId + "_phone", info.optString("phone").isNotEmpty())
    }

    fun onGetInfoError() = Response.ErrorListener { error -> Log.e(TAG, "getUserInfo - onError: $error") }

    fun getLocalTime(): Long = System.currentTimeMillis()
}
