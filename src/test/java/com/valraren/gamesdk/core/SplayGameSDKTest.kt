/*
 * Checks that init records the activity as the app context, and that the advertising-id task
 * returns an empty string and writes neither id when Play Services is absent, as it is under
 * Robolectric.
 */
package com.valraren.gamesdk.core

import android.content.Context
import com.valraren.gamesdk.AuthenActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SplayGameSDKTest {
    @Test
    fun initRunsAdvertisingIdTaskWhichStoresNothingWithoutPlayServices() {
        val activity = Robolectric.buildActivity(AuthenActivity::class.java).setup().get()
        val task = SplayGameSDK.init(activity)
        assertSame(activity, SplayGameSDK.getAppContext())

        // Waits up to 30 seconds for the task; get rethrows any failure inside the task.
        assertEquals("", task.get(30, TimeUnit.SECONDS))
        val prefs = activity.getSharedPreferences("splay_pref", Context.MODE_PRIVATE)
        assertFalse(prefs.contains("google_advertising") || prefs.contains("instance_id"))
    }
}
