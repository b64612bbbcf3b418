/*
 * Holds the SDK's process-wide state. init stores the starting activity, replaces the default
 * instance, and starts the device-id lookup; that instance's preference helper is built from the
 * same activity. getAppContext returns null until init has run, and SplayNetworkHelper.getInstance
 * depends on it, so init must come before any network call.
 */
package com.valraren.gamesdk.core

import android.app.Activity
import android.content.Context
import android.os.AsyncTask
import com.valraren.gamesdk.helper.SplayPrefHelper

/**
 * The SDK's start: the game calls init from its first activity.
 */
class SplayGameSDK private constructor(context: Context) {
    val preferenceHelper: SplayPrefHelper? = SplayPrefHelper.getInstance(context)

    companion object {
        const val TAG = "SplayGameSDK"

        var defaultInstance: SplayGameSDK? = null
            private set

        private var appContext: Context? = null

        /**
         * The activity the SDK was started with, so that activities can be started from it.
         */
        @JvmStatic
        fun getAppContext(): Context? = appContext

        /**
         * Keeps the activity, creates the default instance and looks up the device's ids in the
         * background (AdvertisingIdTask).
         */
        @JvmStatic
        fun init(activity: Activity): AsyncTask<Void, Void, String> {
            // Set before the instance is built; a second init replaces both the context and the
            // instance.
            appContext = activity
            defaultInstance = SplayGameSDK(activity)
            // Returns the running task so callers can wait on it; without Play Services its result
            // is an empty string, as the SDK test shows.
            return AdvertisingIdTask(activity).execute()
        }
    }
}
