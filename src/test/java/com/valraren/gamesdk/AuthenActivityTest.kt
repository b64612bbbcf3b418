/*
 * Robolectric tests of AuthenActivity's routing. They check which fragment fills R.id.container
 * for given intent extras, how a new intent reroutes, which fragment receives activity results,
 * what back does, and how the push popup dialog behaves. Each test builds the activity with setup,
 * so it is created, started and resumed before any check. Log messages captured by ShadowLog show
 * which fragment received a result.
 */
package com.valraren.gamesdk

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.valraren.gamesdk.fragments.AuthenFragment
import com.valraren.gamesdk.fragmentsimport.DuplicateUsernameFragment
import com.valraren.gamesdk.fragmentsimport.InApp1PurchaseFragment
import com.valraren.gamesdk.fragmentsimport.LoginFragment
import com.valraren.gamesdk.fragmentsimport.PopUpNotifyAppFragment
import com.valraren.gamesdk.fragmentsimport.RegisterGuestAccountFragment
import com.valraren.gamesdk.fragmentsimport.RemoveUserStep1Fragment
import com.valraren.gamesdk.utils.Constants
import com.valraren.splay.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class AuthenActivityTest {
    /**
     * An empty intent takes the plain launch path.
     */
    private fun launch(intent: Intent = Intent()) =
        Robolectric.buildActivity(AuthenActivity::class.java, intent).setup()

    /**
     * Throws if the container is empty, so every test expects some fragment there.
     */
    private fun AuthenActivity.shown() = supportFragmentManager.findFragmentById(R.id.container)!!

    /**
     * Keeps only the message text, so comparisons ignore log level and time.
     */
    private fun logged(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

    @Test
    fun plainLaunchShowsAuthenFragmentHoldingLoginFragment() {
        val shown = launch().get().shown()
        assertTrue(shown is AuthenFragment)
        // The outer fragment is added under the LoginFragment tag, not under its own class name.
        assertEquals("LoginFragment", shown.tag)
        assertTrue(shown.childFragmentManager.findFragmentByTag("LoginFragment") is LoginFragment)
    }

    @Test
    fun flagWinsOverFragmentNameAndExtrasBecomeArguments() {
        // Both routes are set: the profile flag decides the screen, and the fragment_name extra
        // still arrives in its arguments.
        val intent = Intent().putExtra(Constants.SPLAY_PROFILE_UPDATE, true).putExtra("fragment_name", "frag_payment")
        val shown = launch(intent).get().shown()
        assertTrue(shown is RegisterGuestAccountFragment)
        // The screen's arguments carry the launch intent's extras.
        assertEquals("frag_payment", shown.requireArguments().getString("fragment_name"))
    }

    @Test
    fun fragmentNameRoutesAndNewIntentRoutesAgain() {
        val controller = launch(Intent().putExtra("fragment_name", "frag_payment"))
        assertTrue(controller.get().shown() is InApp1PurchaseFragment)

        controller.newIntent(Intent().putExtra("fragment_name", "frag_delete_user_info"))
        // A new intent replaces the fragment asynchronously, so the main looper must run before
        // the check.
        ShadowLooper.idleMainLooper()
        assertTrue(controller.get().shown() is RemoveUserStep1Fragment)

        // An unknown name falls back to the default AuthenFragment.
        controller.newIntent(Intent().putExtra("fragment_name", "unknown"))
        ShadowLooper.idleMainLooper()
        assertTrue(controller.get().shown() is AuthenFragment)
    }

    @Test
    fun resultsReachLoginFragmentAndRequest10001ThePurchaseFragment() {
        val login = launch().get()
        // On the default screen, any request code reaches LoginFragment.
        login.startActivityForResult(Intent("pick"), 7)
        shadowOf(login).receiveResult(Intent("pick"), Activity.RESULT_OK, null)
        assertEquals(listOf("onActivityResult: requestCode = 7"), logged("LoginFragment"))

        val purchase = launch(Intent().putExtra("fragment_name", "frag_payment")).get()
        // On the purchase screen, code 5 gives no purchase log and only 10001 does, as the
        // single-entry list shows.
        purchase.startActivityForResult(Intent("other"), 5)
        shadowOf(purchase).receiveResult(Intent("other"), Activity.RESULT_OK, null)
        purchase.startActivityForResult(Intent("pay"), 10001)
        shadowOf(purchase).receiveResult(Intent("pay"), Activity.RESULT_OK, null)
        assertEquals(listOf("onActivityResult: requestCode = 10001"), logged("InApp1PurchaseFragment"))
    }

    @Test
    fun backPopsOneScreenAndOnDuplicateUsernameLogsSuggestCancel() {
        val activity = launch().get()
        activity.supportFragmentManager.beginTransaction()
            .replace(R.id.container, InApp1PurchaseFragment()).addToBackStack(null).commit()
        // Runs the replace now, so back has a back-stack entry to pop.
        activity.supportFragmentManager.executePendingTransactions()
        // With an entry on the back stack, back pops it and the activity stays open.
        @Suppress("DEPRECATION") activity.onBackPressed()
        assertTrue(activity.shown() is AuthenFragment)
        assertFalse(activity.isFinishing)

        activity.supportFragmentManager.beginTransaction()
            .replace(R.id.container, DuplicateUsernameFragment()).commitNow()
        @Suppress("DEPRECATION") activity.onBackPressed()
        assertEquals(listOf("logCustomEvent: vtc_suggest_cancel"), logged("AnalyticsHelper"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun pushPopupShowsMessageAndOkClosesActivity() {
        // The popup route takes the dialog's title and message from these extras.
        val intent = Intent().putExtra("fragment_name", "popup_notify_app")
            .putExtra("title_dialog", "Security alert").putExtra("message_dialog", "New sign-in")
        val activity = launch(intent).get()
        assertTrue(activity.shown() is PopUpNotifyAppFragment)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Security alert", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
        assertEquals("New sign-in", dialog.findViewById<TextView>(android.R.id.message)!!.text)

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Lets the click's posted work run before checking that the dialog closed and the activity
        // is finishing.
        ShadowLooper.idleMainLooper()
        assertTrue(!dialog.isShowing && activity.isFinishing)
    }
}
