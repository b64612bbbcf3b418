/*
 * Runs on a background thread and reads the Google advertising id, then stores it through the
 * SDK's preference helper. After that it asks Firebase for the installation id and the messaging
 * token. Both are saved later, from completion listeners that fire after doInBackground has
 * returned. The activity serves only as the context for SplayPrefHelper in the token listener. The
 * advertising id, or an empty string, is the task's result, and onPostExecute does nothing with
 * it.
 */
package com.valraren.gamesdk.core

import android.app.Activity
import android.os.AsyncTask
import android.util.Log
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.android.gms.tasks.Task
import com.google.firebase.installations.FirebaseInstallations
import com.google.firebase.messaging.FirebaseMessaging
import com.valraren.gamesdk.helper.SplayPrefHelper
import java.io.IOException

internal class AdvertisingIdTask(private val activity: Activity) : AsyncTask<Void, Void, String>()  {

    override fun doInBackground(vararg voids: Void): String {
        var adInfo: AdvertisingIdClient.Info? = null
        try {
            // Any of these failures leaves adInfo null.
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(SplayGameSDK.getAppContext()!!)
        } catch (e: GooglePlayServicesNotAvailableException) {
            e.printStackTrace()
        } catch (e: GooglePlayServicesRepairableException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        // When adInfo or its id is null, the !! throws and the catch below returns "", so the
        // Firebase lookups are skipped as well.
        var advertId = ""
        try {
            advertId = adInfo!!.id!!
            Log.i(SplayGameSDK.TAG, "advertId = $advertId")
            // A null SDK instance or helper also lands in the NullPointerException catch, skipping
            // both Firebase requests.
            SplayGameSDK.defaultInstance!!.preferenceHelper!!.setGoogleAdvertising(advertId)
            FirebaseInstallations.getInstance().id.addOnCompleteListener { task: Task<String?> ->
                if (task.isSuccessful) {
                    Log.i("Installations", "Installation ID: " + task.result)
                    SplayGameSDK.defaultInstance!!.preferenceHelper!!.setInstanceId(task.result.toString())
                } else {
                    Log.e("Installations", "Unable to get Installation ID")
                    // A failed lookup stores an empty string, which clears any earlier
                    // installation id.
                    SplayGameSDK.defaultInstance!!.preferenceHelper!!.setInstanceId("")
                }
            }
            val token = FirebaseMessaging.getInstance().token
            token.addOnCompleteListener { task: Task<String?> ->
                if (!task.isSuccessful) {
                    Log.e("FCM", "getToken failed", task.exception)
                    return@addOnCompleteListener
                }
                val result = task.result
                Log.d("FCM", "Current token = $result")
                // The token is written only when it differs from the stored one, so an unchanged
                // token causes no write.
                if (result != null && result != SplayPrefHelper.getInstance(activity)?.tokenFirebase) {
                    SplayPrefHelper.getInstance(activity)?.setTokenFirebase(result)
                }
            }
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
        return advertId
    }

    override fun onPostExecute(adsId: String) {
    }

}
