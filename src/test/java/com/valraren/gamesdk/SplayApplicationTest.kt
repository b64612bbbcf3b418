/*
 * Tests of SplayApplication's start-up and deep-link handling: the OneSignal key and Firebase set
 * up when the application is created, payload extraction from links opened in AuthenActivity, and
 * foreground reporting through the lifecycle observer. Robolectric creates a new application for
 * each test, so the values read here come from that test's own start.
 */
package com.valraren.gamesdk

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.startup.InitializationProvider
import com.google.firebase.FirebaseApp
import com.valraren.gamesdk.callback.AppStateListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SplayApplicationTest {
    private val app = RuntimeEnvironment.getApplication() as SplayApplication
    /**
     * The same file that SplayPrefHelper writes.
     */
    private val prefs = app.getSharedPreferences("splay_pref", Context.MODE_PRIVATE)

    /**
     * Opens the activity with an ACTION_VIEW intent carrying the link as data, as a browser would.
     */
    private fun open(link: String) =
        Robolectric.buildActivity(AuthenActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup()

    @Test
    fun startSavesOneSignalKeyAndInitialisesFirebase() {
        // Written while the application starts, before any activity exists.
        assertEquals("5f2c1a9e-0b7d-4c3e-9a61-2d8f4e7b1c05", prefs.getString("onesignal_key", null))
        assertTrue(FirebaseApp.getApps(app).isNotEmpty())
    }

    @Test
    fun deeplinkPayloadIsStoredUnderItsKey() {
        open("splay://open?operationPayload=a%2Bb&x=1")
        assertEquals("a%2Bb", prefs.getString("operation_payload", null))
        // The other payload key is set to an empty string, not removed, so a new link clears the
        // previous payload.
        assertEquals("", prefs.getString("vtc_payload", null))
        assertTrue(app.isOpenAppByDeeplink)

        // A second link in the same test overwrites: vtc_payload becomes xyz and operation_payload
        // is emptied.
        open("splay://open?payload=xyz")
        assertEquals("xyz", prefs.getString("vtc_payload", null))
        assertEquals("", prefs.getString("operation_payload", null))
    }

    @Test
    fun linkWithoutPayloadStoresNothing() {
        open("splay://open?x=1")
        // Both keys are absent, not empty: nothing is written when extraction finds no payload.
        assertFalse(prefs.contains("operation_payload") || prefs.contains("vtc_payload"))
        assertFalse(app.isOpenAppByDeeplink)
    }

    @Test
    fun listenerSeesForegroundThenBackground() {
        // Runs the androidx.startup initializers, which set up the process lifecycle owner the
        // observer listens to.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.valraren.splay.androidx-startup")
        val states = mutableListOf<String>()
        app.setAppStateListener(object : AppStateListener {
            override fun onAppForeground() { states += "foreground" }
            override fun onAppBackground() { states += "background" }
        })
        val activity = Robolectric.buildActivity(AuthenActivity::class.java).setup()
        assertTrue(app.isAppInForeground())

        // The process lifecycle owner sends ON_STOP about 700 ms after the last activity stops, so
        // the looper is advanced one second.
        activity.pause().stop()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(listOf("foreground", "background"), states)
        assertFalse(app.isAppInForeground())
    }
}
