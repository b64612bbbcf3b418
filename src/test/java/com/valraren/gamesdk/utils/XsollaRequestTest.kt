/*
 * Tests requestDataToXsolla against a local XsollaServer loaded from a PKCS#12 file. Without a
 * user_id, no payment page opens within two seconds. With one, the activity starts another whose
 * data is the base URL plus /?token= and a 64-hex-digit token.
 */
package com.valraren.gamesdk.utils

import com.valraren.gamesdk.AuthenActivity
import com.valraren.gamesdk.awaitOnMainLooper
import com.valraren.gamesdk.core.SplayGameSDK
import com.valraren.stubs.XsollaServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class XsollaRequestTest {
    private val server = XsollaServer(File("target/android/xsolla.p12")).apply { start() }

    @After
    fun stopServer() = server.stop()

    @Test
    fun tokenFromServiceOpensPaymentUrlAndNoTokenOpensNothing() {
        val activity = Robolectric.buildActivity(AuthenActivity::class.java).setup().get()
        SplayGameSDK.init(activity)
        // Reads and removes the data URI of the next started activity; null when none was started.
        val opened = { shadowOf(activity).nextStartedActivity?.data?.toString() }

        XsollaRequest.requestDataToXsolla(activity, "https://pay.test/paystation", JSONObject())
        assertFalse(awaitOnMainLooper(2000) { opened() != null })

        XsollaRequest.requestDataToXsolla(activity, "https://pay.test/paystation", JSONObject().put("user_id", "u1"))
        var url: String? = null
        // Keeps the URL from the same check that finds it, because reading removes the started
        // activity.
        awaitOnMainLooper { opened().also { url = it } != null }
        assertTrue(url, url!!.matches(Regex("https://pay\\.test/paystation/\\?token=[0-9a-f]{64}")))
    }
}
