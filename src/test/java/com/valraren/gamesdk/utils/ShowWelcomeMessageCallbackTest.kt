/*
 * Tests that a successful ShowWelcomeMessageCallback refreshes the access token every time, but
 * fetches user info only when it is due. It runs against a local AccountServer on port 8085. Four
 * rounds move the stored fetch time to cover each case: nothing saved, an hour old, over a day
 * old, and over a day old with both email and phone known.
 */
package com.valraren.gamesdk.utils

import android.content.Context
import com.valraren.gamesdk.AuthenActivity
import com.valraren.gamesdk.awaitOnMainLooper
import com.valraren.gamesdk.core.SplayGameSDK
import com.valraren.stubs.AccountServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ShowWelcomeMessageCallbackTest {
    private val server = AccountServer(8085).apply {
        // User u1 has an email but an empty phone, so the first fetch stores email true and phone
        // false.
        addUser(AccountServer.User("u1", "u1@mail.test", ""), "token0")
        start()
    }

    @After
    fun stopServer() = server.stop()

    @Test
    fun successRefreshesTokenAndFetchesInfoOnlyWhenDue() {
        val activity = Robolectric.buildActivity(AuthenActivity::class.java).setup().get()
        SplayGameSDK.init(activity)
        val sdkPrefs = activity.getSharedPreferences("splay_pref", Context.MODE_PRIVATE)
        // The stored user and token match what the server was given.
        sdkPrefs.edit().putString("user_id", "u1").putString("access_token", "token0").apply()
        val callback = ShowWelcomeMessageCallback(activity)
        val now = System.currentTimeMillis() / 1000
        fun savedTime() = SharedPrefHelper.readLong(activity, "u1_time", 0)

        // Runs the callback, waits for the token refresh, then gives a fetch a second to land.
        fun succeed() {
            val token = sdkPrefs.getString("access_token", null)
            callback.onSuccess(null)
            // Every round ends with a new token, so waiting for the token to change shows the
            // callback's network work has run.
            assertTrue(awaitOnMainLooper { sdkPrefs.getString("access_token", null) != token })
            // The result is ignored: when no fetch is due, the saved time stays old and the wait
            // just times out after one second.
            awaitOnMainLooper(1000) { savedTime() >= now }
        }

        succeed() // nothing saved: fetched
        assertTrue(savedTime() >= now)
        assertEquals(true, SharedPrefHelper.readBoolean(activity, "u1_email", false))
        assertEquals(false, SharedPrefHelper.readBoolean(activity, "u1_phone", true))

        // 3,600 seconds ago is within a day, so no fetch is due.
        SharedPrefHelper.writeLong(activity, "u1_time", now - 3600)
        succeed() // fetched an hour ago: not again
        assertEquals(now - 3600, savedTime())

        // 86,500 seconds is just over a day of 86,400 seconds, so a fetch is due.
        SharedPrefHelper.writeLong(activity, "u1_time", now - 86500)
        succeed() // more than a day ago: fetched
        assertTrue(savedTime() >= now)

        SharedPrefHelper.writeLong(activity, "u1_time", now - 86500)
        // Email is already true from the first fetch; with phone also true, no fetch happens even
        // though the time is old.
        SharedPrefHelper.writeBoolean(activity, "u1_phone", true)
        succeed() // email and phone both known: never again
        assertEquals(now - 86500, savedTime())
    }
}
