/*
 * Keeps one Volley queue for the application's context and sends authenticated requests to the
 * account server through it. getInstance builds the helper again whenever SplayGameSDK's
 * application context differs from the one it holds, so the queue follows the latest init.
 * getUserInfo passes the parsed JSON or the error straight to the caller's listeners.
 */
package com.valraren.gamesdk.helper

import android.content.Context
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.valraren.gamesdk.core.SplayGameSDK
import com.valraren.splay.R
import org.json.JSONObject

/**
 * Requests to the SDK's account server, whose address is the account_server_url setting.
 */
class SplayNetworkHelper private constructor(private val context: Context) {
    val requestQueue: RequestQueue = Volley.newRequestQueue(context)

    fun getUserInfo(tag: String, accessToken: String?, onSuccess: Response.Listener<JSONObject>, onError: Response.ErrorListener) {
        val url = context.getString(R.string.account_server_url) + "/user/info"
        val request = object : JsonObjectRequest(Method.GET, url, null, onSuccess, onError) {
            // The token is captured when the request is built; a null token is sent as the text
            // Bearer null.
            override fun getHeaders() = mapOf("Authorization" to "Bearer $accessToken")
        }
        // The tag lets callers cancel this request later through the queue's cancelAll.
        request.tag = tag
        requestQueue.add(request)
    }

    companion object {
        private var instance: SplayNetworkHelper? = null

        /**
         * The helper of the application the SDK was started in; null before SplayGameSDK.init.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(): SplayNetworkHelper? {
            // Uses the application context, so inits from different activities of one app still
            // share one helper and queue.
            val context = SplayGameSDK.getAppContext()?.applicationContext ?: return null
            // Compared by equality, so repeated calls in the same application reuse the queue
            // instead of making new ones.
            if (instance?.context != context) {
                instance = SplayNetworkHelper(context)
            }
            return instance
        }
    }
}
