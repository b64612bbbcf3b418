/*
 * Tests of the Firebase messaging service: storing the token in SplayPrefHelper, and turning data
 * messages into notifications whose tap opens AuthenActivity. Messages are built locally with
 * RemoteMessage.Builder and passed straight to onMessageReceived. Posted notifications are read
 * from the shadow NotificationManager.
 */
package com.valraren.gamesdk.utils

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import com.google.firebase.messaging.RemoteMessage
import com.valraren.gamesdk.AuthenActivity
import com.valraren.gamesdk.helper.SplayPrefHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MyNewFirebaseManagerTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A new service for each test; Robolectric also resets the notification manager between tests,
     * so each test starts with none.
     */
    private val service = Robolectric.setupService(MyNewFirebaseManager::class.java)
    /**
     * A getter, so each read sees the notifications posted so far.
     */
    private val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications

    /**
     * Data-only messages: title, body and custom_data are ordinary data keys, not a notification
     * payload.
     */
    private fun receive(vararg data: Pair<String, String>) = service.onMessageReceived(
        RemoteMessage.Builder("1@gcm.googleapis.com").setMessageId("m").setData(mapOf(*data)).build()
    )

    @Test
    fun newTokenIsStored() {
        service.onNewToken("fcm-token-1")
        assertEquals("fcm-token-1", SplayPrefHelper.getInstance(app)!!.tokenFirebase)
    }

    @Test
    fun securityAlertTapOpensPopupRoute() {
        // custom_data is a JSON string, and its type SECURITY_ALERT selects the popup route.
        receive("title" to "Alert", "body" to "New sign-in", "custom_data" to """{"type":"SECURITY_ALERT"}""")
        val notification = notifications.single()
        assertEquals("Alert", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("New sign-in", notification.extras.getString(Notification.EXTRA_TEXT))

        // savedIntent is the intent inside the PendingIntent, so its extras are what
        // AuthenActivity receives on tap.
        val intent = shadowOf(notification.contentIntent).savedIntent
        assertEquals(AuthenActivity::class.java.name, intent.component!!.className)
        assertEquals("popup_notify_app", intent.getStringExtra("fragment_name"))
        assertEquals("Alert", intent.getStringExtra("title_dialog"))
        assertEquals("New sign-in", intent.getStringExtra("message_dialog"))
    }

    @Test
    fun otherTypeOpensLaunchActivityPlainlyAndNoCustomDataPostsNothing() {
        // Without custom_data, no notification is posted at all.
        receive("body" to "Hello")
        assertTrue(notifications.isEmpty())

        receive("body" to "Hello", "custom_data" to """{"type":"NEWS"}""")
        val notification = notifications.single()
        // With no title in the data, the notification uses this default title.
        assertEquals("Thông báo", notification.extras.getString(Notification.EXTRA_TITLE))
        val intent = shadowOf(notification.contentIntent).savedIntent
        assertEquals(AuthenActivity::class.java.name, intent.component!!.className)
        // Any other type opens AuthenActivity without a route, so it shows its default screen.
        assertFalse(intent.hasExtra("fragment_name"))
    }
}
