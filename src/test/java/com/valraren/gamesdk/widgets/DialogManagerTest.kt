/*
 * Drives DialogManager's static dialog builders under Robolectric against a freshly set-up
 * AuthenActivity, and reads each shown dialog back through ShadowAlertDialog's latest dialog.
 * Button and list clicks reach two recorders: listener appends clicked view ids to clicked, and
 * kolListener appends codes to codes. Tests assert on the whole recorded lists. JUnit builds a new
 * instance per test, so the activity and both lists start empty each time. A test that shows a
 * second dialog must call latest() again after showing it. Tests whose effects are posted to the
 * main thread idle the main looper before asserting.
 */
package com.valraren.gamesdk.widgets

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import com.valraren.gamesdk.AuthenActivity
import com.valraren.gamesdk.core.SplayGameSDK
import com.valraren.gamesdk.models.Server
import com.valraren.splay.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import java.util.Locale
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class DialogManagerTest {
    /**
     * setup() takes the activity through create, start and resume, so it is a live window that can
     * host the dialogs.
     */
    private val activity = Robolectric.buildActivity(AuthenActivity::class.java).setup().get()
    /**
     * Ids are kept in click order, so a test can tell how many times a button was reported, not
     * only that it was.
     */
    private val clicked = mutableListOf<Int>()
    private val listener = object : DialogManager.CustomDialogOnClick {
        override fun onClick(v: View) { clicked += v.id }
    }
    private val codes = mutableListOf<String>()
    /**
     * The dialog argument is ignored; only the code is kept for the assertions.
     */
    private val kolListener = object : DialogManager.CustomDialogKOLOnClick {
        override fun onClick(v: View, code: String, dialog: AlertDialog) { codes += code }
    }

    /**
     * Returns only the most recently shown dialog, and null when none was shown in the current
     * test.
     */
    private fun latest(): AlertDialog = ShadowAlertDialog.getLatestAlertDialog()

    /**
     * A missing id fails the test with a NullPointerException rather than an assertion message.
     */
    private fun AlertDialog.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Back leaves the dialog open; the button closes it and the listener hears it. */
    private fun AlertDialog.clickCloses(id: Int) {
        // Back is tried while the dialog is still up. If the button ran first, its dismissal would
        // hide whether back can close the dialog.
        onBackPressed()
        assertTrue(isShowing)
        findViewById<View>(id).performClick()
        // Only the newest entry is checked, so clicks recorded earlier in the same test do not
        // disturb this check.
        assertEquals(id, clicked.last())
        assertFalse(isShowing)
    }

    @Test
    fun positiveDialogsShowMessageAndOkAnswers() {
        DialogManager.showPositiveDialog(activity, "Notice", "Saved", null)
        var dialog = latest()
        assertEquals("Saved", shadowOf(dialog).message)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The AlertDialog button posts its dismissal to the main looper, so isShowing stays true
        // until the looper is idled.
        ShadowLooper.idleMainLooper()
        assertFalse(dialog.isShowing)

        // 0 is not BUTTON_POSITIVE (-1), so only the listener can make the later assertion pass.
        var which = 0
        DialogManager.showDialogForUserPlayGame(activity, "Notice", "Play", DialogInterface.OnClickListener { _, w -> which = w })
        dialog = latest()
        assertEquals("Play", shadowOf(dialog).message)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(DialogInterface.BUTTON_POSITIVE, which)
    }

    @Test
    fun nonActivityContextShowsNothing() {
        // The application context is not an Activity, and the test expects both builders to show
        // nothing for it.
        val app = RuntimeEnvironment.getApplication()
        DialogManager.showPositiveDialog(app, "Notice", "Saved", null)
        DialogManager.showDialogForUserPlayGame(app, "Notice", "Play", null)
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun removeUserDialogOkOrTimeoutCallsListener() {
        DialogManager.showPositiveDialogRemoveUser(activity, null, "Delete account?", listener)
        ShadowLooper.idleMainLooper()
        var dialog = latest()
        assertEquals("Delete account?", dialog.text(R.id.lbl_content))
        // The OK label carries a countdown that starts at 10.
        assertEquals("OK (10)", dialog.text(R.id.btn_ok))
        dialog.clickCloses(R.id.btn_ok)

        DialogManager.showPositiveDialogRemoveUser(activity, null, "Delete account?", listener)
        dialog = latest()
        // Advancing 11 seconds runs the clock one second past the 10 on the label, so the
        // unclicked dialog times out.
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS)
        // The first entry comes from the click and the second from the timeout. Exactly two
        // entries also means the first dialog, closed by its click, reports nothing more during
        // those 11 seconds.
        assertEquals(listOf(R.id.btn_ok, R.id.btn_ok), clicked)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun updateInfoDialogButtonsCallListener() {
        DialogManager.showUpdateInfoDialog(activity, listener)
        latest().clickCloses(R.id.btn_guest_login)
    }

    @Test
    fun listServerPassesTappedServer() {
        // Both servers share the name S1, so only the ids 1 and 2 can show which one was tapped.
        DialogManager.showDialogListServer(activity, arrayListOf(Server(1, "S1"), Server(2, "S1")), kolListener)
        val dialog = latest()
        val list = dialog.findViewById<ListView>(R.id.lvListServer)
        assertEquals("S1", list.adapter.getItem(1))
        // Taps row 1, the second server. Its id 2 is expected back as the code "2".
        list.performItemClick(null, 1, 1)
        assertEquals(listOf("2"), codes)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun kolDialogRejectsBlankCodeAndPassesTrimmedCode() {
        DialogManager.showInPutKOLDialog(activity, kolListener)
        val dialog = latest()
        val error = dialog.findViewById<TextView>(R.id.tv_code_invail)
        // The empty and whitespace-only entries must be rejected, and " KOL42 " must arrive
        // trimmed, so exactly one code is recorded.
        for (entry in listOf("", "   ", " KOL42 ")) {
            dialog.findViewById<TextView>(R.id.edt_username_kol).text = entry
            dialog.findViewById<Button>(R.id.btn_ok).performClick()
        }
        assertEquals(listOf("KOL42"), codes)
        // After the valid entry the error label is GONE. A blank entry afterwards makes it
        // VISIBLE.
        assertEquals(View.GONE, error.visibility)
        dialog.findViewById<TextView>(R.id.edt_username_kol).text = ""
        dialog.findViewById<Button>(R.id.btn_ok).performClick()
        assertEquals(View.VISIBLE, error.visibility)

        dialog.findViewById<ImageButton>(R.id.btnclose).performClick()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun lockedAccountDialogHidesCallAndCancelCallsListener() {
        DialogManager.showLockedAccountDialog(activity, "Locked", listener)
        val dialog = latest()
        assertEquals("Locked", dialog.text(R.id.lbl_content))
        // INVISIBLE rather than GONE: the call button is hidden but keeps its space in the layout.
        assertEquals(View.INVISIBLE, dialog.findViewById<View>(R.id.btn_call).visibility)
        dialog.clickCloses(R.id.btn_cancel)
    }

    @Test
    fun ingameButtonDialogCallCallsListener() {
        // This is the only test that initialises SplayGameSDK with the activity before showing its
        // dialog.
        SplayGameSDK.init(activity)
        DialogManager.showIngameButtonDialog(activity, "Call support?", listener)
        val dialog = latest()
        assertEquals("Call support?", dialog.text(R.id.lbl_content))
        dialog.clickCloses(R.id.btn_call)
    }

    @Test
    fun guestLoginRemindDialogAsksToBindAccount() {
        DialogManager.showGuestLoginRemindDialog(activity, listener)
        val dialog = latest()
        // Expected texts come from the string resources, so the test does not depend on their
        // wording.
        assertEquals(activity.getString(R.string.fast_login_account), dialog.text(R.id.lbl_content))
        assertEquals(activity.getString(R.string.btn_bind_account), dialog.text(R.id.btn_ok))
        dialog.clickCloses(R.id.btn_ok)
    }

    @Test
    fun guestLoginPaymentDialogShowsVietnameseTextsForVi() {
        // Only the JVM default locale changes here, so the texts that follow show that the dialog
        // picks its strings by that locale.
        Locale.setDefault(Locale("vi"))
        DialogManager.showGuestLoginPaymentDialog(activity, listener)
        var dialog = latest()
        assertEquals(activity.getString(R.string.lbl_fast_login_warning_vi), dialog.text(R.id.lbl_content))
        // In Vietnamese the guest-login button shows the cancel text.
        assertEquals(activity.getString(R.string.cancel_vi), dialog.text(R.id.btn_guest_login))
        dialog.clickCloses(R.id.btn_guest_login)

        // The second dialog, shown under English, is checked for its default texts only and is
        // never clicked.
        Locale.setDefault(Locale.ENGLISH)
        DialogManager.showGuestLoginPaymentDialog(activity, listener)
        dialog = latest()
        assertEquals(activity.getString(R.string.lbl_fast_login_warning), dialog.text(R.id.lbl_content))
        assertEquals(activity.getString(R.string.btn_bind_account), dialog.text(R.id.btn_ok))
    }
}
