/*
 * After OneSignal accepts the external user id, requests an access token and decides whether to
 * fetch the user's info, using per-user SharedPrefHelper keys built from the userId with the
 * suffixes _time, _email and _phone.
 */
package com.valraren.gamesdk.utils

import android.content.Context
import android.util.Log

import com.onesignal.OneSignal
import com.valraren.gamesdk.helper.SplayNetworkHelper
import com.valraren.gamesdk.helper.SplayPrefHelper

import org.json.JSONObject

class ShowWelcomeMessageCallback(private val context: Context) : OneSignal.OSExternalUserIdUpdateCompletionHandler {
    override fun onSuccess(results: JSONObject?) {
        Log.i(Utils.TAG, "setExternalUserId - onSuccess")
        Utils.requestAccessToken(context)
        val saveTime = SharedPrefHelper.readLong(context, SplayPrefHelper.getInstance(context)!!.userId + "_time", 0)
        // A stored time of 0, the default when the key is absent, means no check is recorded, so
        // the info is fetched at once.
        if (saveTime == 0L) {
            SplayNetworkHelper.getInstance()!!.getUserInfo(Utils.TAG,
                SplayPrefHelper.getInstance(context)!!.accessToken,
                Utils.onCheckInfoSuccess(context),
                Utils.onGetInfoError()
            )
        } else {
            val userSaveEmail = SplayPrefHelper.getInstance(context)!!.userId + "_email"
            val userSavePhone = SplayPrefHelper.getInstance(context)!!.userId + "_phone"
            val saveEmail = SharedPrefHelper.readBoolean(context, userSaveEmail, false)
            val savePhone = SharedPrefHelper.readBoolean(context, userSavePhone, false)
            // When both the email and phone flags are set there is nothing to ask for, so no
            // request is made.
            if (saveEmail && savePhone) {
                Log.i(Utils.TAG, "user have email and phone number")
            } else {
                val currentTime = Utils.getLocalTime() / 1000
                // currentTime is in seconds, and the gap is compared with 86400; for example
                // saveTime 1000 and currentTime 87401 give 86401, which triggers a fetch.
                if (currentTime - saveTime > 1 * 24 * 60 * 60) {
                    SplayNetworkHelper.getInstance()!!.getUserInfo(Utils.TAG, SplayPrefHelper.getInstance(context)!!.accessToken, Utils.onCheckInfoSuccess(context), Utils.onGetInfoError())
                } else {
                    Log.i(Utils.TAG, "time less than one day")
                }
            }
        }
    }

    override fun onFailure(error: OneSignal.ExternalIdError?) {
        Log.i(Utils.TAG, "setExternalUserId - onFailure")
    }
}
