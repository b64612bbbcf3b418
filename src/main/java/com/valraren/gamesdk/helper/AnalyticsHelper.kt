/*
 * Sends a named AppsFlyer event with no values and logs the name under the AnalyticsHelper tag,
 * which tests read.
 */
package com.valraren.gamesdk.helper

import android.content.Context
import android.util.Log
import com.appsflyer.AppsFlyerLib

object AnalyticsHelper {
    private const val TAG = "AnalyticsHelper"

    fun logCustomEvent(context: Context, name: String) {
        Log.i(TAG, "logCustomEvent: $name")
        AppsFlyerLib.getInstance().logEvent(context, name, null)
    }
}
