/*
 * Prints the screen, its child fragments, any showing dialog and both stored payloads after
 * launch, so one run shows the routing without assertions.
 */
package com.valraren.gamesdk

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.TextView
import androidx.startup.InitializationProvider
import com.valraren.splay.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/**
 * The start command (README), not a test: Robolectric, as the host, creates SplayApplication from
 * the manifest; this launches AuthenActivity with the extras (-Dextras=key=value,...) and data URI
 * (-Duri=...) given, and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class SplayStart {
    @Test
    fun start() {
        // Runs the startup initializers, as the platform does when the process starts.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.valraren.splay.androidx-startup")
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(app, AuthenActivity::class.java)
        // Example: -Dextras=SPLAY_PROFILE_UPDATE=true,fragment_name=frag_payment gives one boolean
        // extra and one string extra; entries without = are dropped.
        System.getProperty("extras").orEmpty().split(',').filter { '=' in it }.forEach {
            // The limit of 2 keeps any later = inside the value, so a=b=c sets a to b=c.
            val (key, value) = it.split('=', limit = 2)
            // Only the exact text true or false becomes a boolean; other text, including True,
            // stays a string.
            if (value == "true" || value == "false") intent.putExtra(key, value.toBoolean()) else intent.putExtra(key, value)
        }
        // A missing or empty uri leaves the intent without data.
        System.getProperty("uri")?.takeIf { it.isNotEmpty() }?.let { intent.data = Uri.parse(it) }

        val activity = Robolectric.buildActivity(AuthenActivity::class.java, intent).setup().get()
        // Lets posted work, such as showing the popup dialog, run before the screen is read.
        ShadowLooper.idleMainLooper()
        val shown = activity.supportFragmentManager.findFragmentById(R.id.container)
        println("screen: ${shown?.javaClass?.simpleName} (tag ${shown?.tag}), arguments ${shown?.arguments}")
        shown?.childFragmentManager?.fragments?.forEach { println("  inside: ${it.javaClass.simpleName} (tag ${it.tag})") }
        // Prints only a dialog that is still showing; a dismissed latest dialog is skipped.
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { dialog ->
            val title = dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text
            println("dialog: title \"$title\", message \"${dialog.findViewById<TextView>(android.R.id.message)?.text}\"")
        }
        val prefs = app.getSharedPreferences("splay_pref", Context.MODE_PRIVATE)
        // Missing keys print as empty strings.
        println("stored payloads: operation \"${prefs.getString("operation_payload", "")}\", vtc \"${prefs.getString("vtc_payload", "")}\"")
    }
}
