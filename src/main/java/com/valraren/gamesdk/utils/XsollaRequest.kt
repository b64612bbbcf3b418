/*
 * Exchanges a JSON body for a token at Xsolla's user-id token endpoint, then opens the given mApi
 * URL with that token appended. The POST is sent asynchronously through OkHttp, so
 * requestDataToXsolla returns before any result arrives; the callback parses the response and
 * starts an ACTION_VIEW intent from the SDK's application context. Failures are only logged, and
 * no result is reported back to the caller.
 */
package com.valraren.gamesdk.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log

import com.valraren.gamesdk.core.SplayGameSDK
import com.valraren.gamesdk.helper.SplayPrefHelper

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

import org.json.JSONException
import org.json.JSONObject

class XsollaRequest {
    companion object {
        internal const val TAG = "XsollaRequest"
        protected var preferenceHelper : SplayPrefHelper? = null
        fun requestDataToXsolla(context: Context, mApi : String, body : JSONObject) {
            // A new OkHttpClient is built on every call, so no connection pool or settings are
            // shared between requests.
            val client = OkHttpClient()
            preferenceHelper = SplayPrefHelper.getInstance(context)
            val JSON = "application/json".toMediaTypeOrNull()
            Log.i(TAG, "body = $body")

            val requestBody = body.toString().toRequestBody(JSON)

            val request = Request.Builder()
                .url("https://sb-user-id-service.xsolla.com/api/v1/user-id/token")
                .post(requestBody)
                .addHeader("accept", "*/*")
                .addHeader("Content-Type", "application/json")
                .build()

            Log.i(TAG, "request.toString = ${request}")

            // Log method, url, headers
            Log.i(TAG, "\u27a1\ufe0f Request Method = ${request.method}")
            Log.i(TAG, "\u27a1\ufe0f Request URL = ${request.url}")
            Log.i(TAG, "\u27a1\ufe0f Request Headers = ${request.headers}")

            // OkHttp runs these callbacks on its own background thread, not on the main thread.
            client.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    Log.e(TAG, "Request failed", e)
                }

                override fun onResponse(call: Call, response: Response) {
                    // string() reads and closes the body, so it can be read only once; the status
                    // code is logged but not checked before parsing.
                    val responseBody = response.body?.string()
                    Log.i(TAG, "response = ${response.code}")
                    Log.i(TAG, "body = ${response.message}")
                    Log.i(TAG, "\u2705 Response Body length = ${responseBody?.length}")

                    // Parse token here and use it
                    if (responseBody != null) {
                        try {
                            val jsonResponse = JSONObject(responseBody)
                            // optString returns the empty default when token is absent, which
                            // leads to the warning branch.
                            val token = jsonResponse.optString("token", "")
                            if (token.isNotEmpty()) {
                                // For mApi "A" and token "t" the URL becomes "A/?token=t".
                                val finalUrl = "$mApi/?token=$token"
                                // The logged URL hides the token so it does not appear in logs.
                                Log.i(TAG, "Final URL = $mApi/?token=<redacted>")
                                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(finalUrl))
                                SplayGameSDK.getAppContext()!!.startActivity(intent)
                            } else {
                                Log.w(TAG, "Token not found in response")
                            }
                        } catch (e: JSONException) {
                            Log.e(TAG, "Failed to parse JSON", e)
                        }
                    }
                }
            })
        }
    }
}
