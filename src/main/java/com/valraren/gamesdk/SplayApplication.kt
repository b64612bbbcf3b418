/*
 * Sets up the whole app process: it reads a OneSignal app id from manifest meta-data and starts
 * push, registers a process lifecycle observer, watches every activity for deep links, and
 * initializes Firebase with Play Integrity App Check. Each activity's launch intent data is
 * checked when the activity is created and again on resume until one link has been handled. The
 * payload from a handled link goes into SplayPrefHelper under exactly one of two keys. The two
 * deep-link flags and the last URI are shared by both callbacks. The locale from LocaleManager is
 * applied when the base context is attached and again after each configuration change.
 */
package com.valraren.gamesdk

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.multidex.MultiDexApplication
import com.google.firebase.FirebaseApp
import com.google.firebase.appcheck.FirebaseAppCheck
import com.google.firebase.appcheck.playintegrity.PlayIntegrityAppCheckProviderFactory
import com.onesignal.OneSignal
import com.valraren.gamesdk.callback.AppStateListener
import com.valraren.gamesdk.helper.SplayPrefHelper
import com.valraren.gamesdk.utils.AppLifecycleObserver
import com.valraren.gamesdk.utils.LocaleManager
import com.valraren.gamesdk.utils.Utils

open class SplayApplication : MultiDexApplication() {
    val appLifecycleObserver = AppLifecycleObserver()

    /**
     * Set to true once a link with a non-empty payload is handled; nothing in this class sets it
     * back to false.
     */
    var isOpenAppByDeeplink = false

    private var lastDeepLink: Uri? = null
    private var showingConsentDialog: Boolean = false
    /**
     * Once true, onActivityResumed stops checking any activity, while onActivityCreated still
     * checks and skips only a repeat of lastDeepLink.
     */
    private var hasHandledDeeplink = false
    private val TAG = "SplayApplication"

    override fun onCreate() {
        super.onCreate()
        Log.i(TAG, "SplayApplication")
        setUpOneSignalAppId()

        ProcessLifecycleOwner.get().lifecycle.addObserver(appLifecycleObserver)

        hasHandledDeeplink = false
        lastDeepLink = null
        // Registered inside onCreate, before any activity exists, so the first activity's
        // onActivityCreated already reaches handleDeepLink.
        registerCallBack()

        FirebaseApp.initializeApp(/*context=*/this)
        FirebaseAppCheck.getInstance()
            .installAppCheckProviderFactory(
                PlayIntegrityAppCheckProviderFactory.getInstance(),
            )



    }

    private fun registerCallBack() {
        Log.i(TAG, "registerCallBack")
        registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                Log.i(TAG, "onActivityCreated")
                handleDeepLink(activity.intent, activity, true)
            }

            override fun onActivityResumed(activity: Activity) {
                Log.i(TAG, "onActivityResumed")
                // A link whose payload is empty leaves the flag false, so the same intent is
                // parsed again on every resume.
                if (!hasHandledDeeplink) {
                    handleDeepLink(activity.intent, activity, false)
                } else {
                    Log.i(TAG, "Deeplink already handled, skip onActivityResumed")
                }
            }

            // --- Không dùng nhưng bắt buộc implement trong Java ---
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    private fun handleDeepLink(intent: Intent?, activity: Activity, isFromCreate: Boolean) {
        val deeplink = intent?.data
        Log.i(TAG, "deeplink: $deeplink")
        if (deeplink == null) {
            Log.i(TAG, "App opened normally, no deeplink found")
            return
        }

        // Nếu đã xử lý rồi -> bỏ qua
        if (hasHandledDeeplink && lastDeepLink == deeplink) {
            Log.i(TAG, "Deeplink already handled, skip")
            return
        }

        // Lấy payload từ deeplink
        val payload = Utils.extractOperationPayloadRaw(deeplink.toString())

        // Returning here, before the flags are set, keeps a link without a payload from counting
        // as handled.
        if ( payload.isNullOrEmpty()){
            Log.i(TAG, "operationPayload null or empty")
            return
        }
        lastDeepLink = deeplink
        hasHandledDeeplink = true
        isOpenAppByDeeplink = true

        // Both keys are cleared first, so after a new link only the key picked below holds a
        // value.
        SplayPrefHelper.getInstance(applicationContext)?.setVtcPayload("")
        SplayPrefHelper.getInstance(applicationContext)?.setOperationPayload("")

        val data = deeplink.toString()


        // The whole URI string is searched, so "operationPayload" anywhere in it selects the
        // operation key, and any other link goes to setVtcPayload.
        if (data.contains("operationPayload")) {
            Log.i(TAG, "operationPayload = $payload")
            SplayPrefHelper.getInstance(applicationContext)?.setOperationPayload(payload)
        } else {

            Log.i(TAG, "payload = $payload")
            SplayPrefHelper.getInstance(applicationContext)?.setVtcPayload(payload)
        }
    }


    override fun attachBaseContext(base: Context) {
        // The base context is wrapped before it is attached, so resources are resolved in the
        // LocaleManager locale from the start.
        super.attachBaseContext(LocaleManager.setLocale(base))
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        LocaleManager.setLocale(this)
        Log.d(TAG, "onConfigurationChanged: ${newConfig.locale.language}")
    }

    fun setAppStateListener(listener: AppStateListener) {
        // The observer was added to ProcessLifecycleOwner in onCreate, so the listener receives
        // process-wide foreground and background changes.
        appLifecycleObserver.setListener(listener)
    }


    fun isAppInForeground(): Boolean {
        return appLifecycleObserver.isAppInForeground()
    }

    private fun setUpOneSignalAppId() {
        var appId = ""
        try {
            val applicationInfo =
                packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
            val bundle = applicationInfo.metaData
            if (bundle != null) {
                // A missing key makes the !! throw NullPointerException, caught below, which
                // leaves appId empty and skips OneSignal.
                appId = bundle.getString("onesignal_app_id")!!

                try {
                    // A null helper throws here, so the id is not saved but OneSignal still starts
                    // with it.
                    SplayPrefHelper.getInstance(applicationContext)!!
                        .setOnesignal_key(appId)
                } catch (ex: NullPointerException) {
                    Log.e(TAG, "Cant to load meta-data, NullPointer: " + ex.message)
                }
            }

        } catch (e: PackageManager.NameNotFoundException) {
            Log.e(TAG, "Cant load meta-data, NameNotFound: " + e.message)
        } catch (e: NullPointerException) {
            Log.e(TAG, "Cant to load meta-data, NullPointer: " + e.message)
        }
        Log.i(TAG, "onesignal_app_id = $appId")

        // OneSignal is set up only with a non-empty id, and initWithContext runs before setAppId.
        if (!TextUtils.isEmpty(appId)) {
            // OneSignal Initialization
            OneSignal.initWithContext(this)
            OneSignal.setAppId(appId)

            // promptForPushNotifications will show the native Android notification permission prompt.
            OneSignal.promptForPushNotifications()
        } else {
            Log.e(TAG, "onesignal_app_id not exist")
        }
    }


}
