/*
 * Receives Firebase Cloud Messaging events: a new registration token goes to AppsFlyer and into
 * SplayPrefHelper, and each incoming message becomes a system notification. onMessageReceived
 * picks the title and body, then passes them with the data map to showNotification. A notification
 * is posted only when the data map holds a custom_data JSON string; for type SECURITY_ALERT the
 * launch intent also carries extras naming a popup fragment and the dialog text.
 */
package com.valraren.gamesdk.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log

import androidx.core.app.NotificationCompat

import com.appsflyer.AppsFlyerLib
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.valraren.gamesdk.helper.SplayPrefHelper
import com.valraren.splay.R

import org.json.JSONObject

class MyNewFirebaseManager : FirebaseMessagingService() {
    companion object {
        private const val TAG = "MyNewFirebaseManager"
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)

        Log.i(TAG, "onNewToken = $token")

        // Giving AppsFlyer the fresh token keeps its uninstall tracking tied to the current device
        // registration.
        AppsFlyerLib.getInstance().updateServerUninstallToken(this@MyNewFirebaseManager, token)

        SplayPrefHelper.getInstance(this)?.tokenFirebase = token

    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.d(TAG, "From: ${remoteMessage.from}")
        Log.d(TAG, "Data: ${remoteMessage.data}")
        Log.d(TAG, "body: ${remoteMessage.notification?.body}")
        Log.d(TAG, "title: ${remoteMessage.notification?.title}")

        // Fallback order: notification title, then data["title"], then a fixed default; the body
        // falls back to data["body"] and then to an empty string.
        val title = remoteMessage.notification?.title ?: remoteMessage.data["title"] ?: "Thông báo"
        val body = remoteMessage.notification?.body ?: remoteMessage.data["body"] ?: ""
        val data = remoteMessage.data

        showNotification(title, body, data)
    }

    private fun showNotification(title: String, message: String, data: Map<String, String>) {
        Log.i(TAG, "showNotification")
        val intentExtra  = Bundle()

        // Messages without custom_data end here and show nothing, whatever title or body they
        // carry.
        val info = data["custom_data"]
        if (info != null) {
            val jsonObj = JSONObject(info)
            val type = jsonObj.optString("type", "")
            Log.i(TAG, "type = $type")

            val intent = packageManager.getLaunchIntentForPackage(packageName)
            if (type == "SECURITY_ALERT") {
                Log.i(TAG, "type1 = $type")
                intentExtra.putString("fragment_name", "popup_notify_app")
                intentExtra.putString("title_dialog", title)
                intentExtra.putString("message_dialog", message)
                intent!!.putExtras(intentExtra)
                // CLEAR_TOP with SINGLE_TOP reuses a running launch activity and hands it the
                // extras instead of stacking a new copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            } else {
                Log.i(TAG, "type = $type")
            }

            // From Android 12 (API 31) each PendingIntent must declare its mutability, so
            // FLAG_IMMUTABLE is added there.
            val flags =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                else
                    PendingIntent.FLAG_UPDATE_CURRENT
            Log.i(TAG, "component = ${intent!!.component}")
            Log.i(TAG, "extras = ${intent.extras}")

            // The current time truncated to Int gives each call its own request code, so
            // FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier notification's
            // PendingIntent.
            val intentMain = PendingIntent.getActivity(this, System.currentTimeMillis().toInt(), intent, flags)
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            val channelId = "general_notification"
            // Channels exist from Android 8.0 (API 26); re-creating an existing channel leaves it
            // as it is, so this can run on every message.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel = NotificationChannel(
                    channelId,
                    "General",
                    NotificationManager.IMPORTANCE_HIGH
                )
                notificationManager.createNotificationChannel(channel)
            }

            val notification = NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.ic_stat_onesignal_default)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(intentMain)
                .build()

            // The time-based id gives each message its own notification rather than replacing the
            // last one.
            notificationManager.notify(System.currentTimeMillis().toInt(), notification)
        }
    }
}
