/*
 * Picks which screen to show inside one container layout, based on the extras of the Intent that
 * started or re-delivered this activity. onCreate and onNewIntent run the same routing chain: two
 * boolean flags are checked first, then the "fragment_name" string, and any other case falls back
 * to AuthenFragment stored under the tag "LoginFragment". Each routed fragment is looked up by tag
 * so an existing instance is reused, receives the whole extras Bundle as arguments, and replaces
 * whatever the container held. onActivityResult forwards results to the login screen nested inside
 * AuthenFragment or to the purchase screen, and handlePushPopup shows a blocking alert that ends
 * the activity.
 */
package com.valraren.gamesdk

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.WindowManager

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.valraren.gamesdk.fragments.AuthenFragment
import com.valraren.gamesdk.fragmentsimport.DialogSdkFragment
import com.valraren.gamesdk.fragmentsimport.DialogUpdateInfoFragment
import com.valraren.gamesdk.fragmentsimport.DialogWebviewFragment
import com.valraren.gamesdk.fragmentsimport.DialogWebviewKOLFragment
import com.valraren.gamesdk.fragmentsimport.DuplicateUsernameFragment
import com.valraren.gamesdk.fragmentsimport.GuestUserInfoFragment
import com.valraren.gamesdk.fragmentsimport.InApp1PurchaseFragment
import com.valraren.gamesdk.fragmentsimport.LoginFragment
import com.valraren.gamesdk.fragmentsimport.PopUpNotifyAppFragment
import com.valraren.gamesdk.fragmentsimport.RegisterGuestAccountFragment
import com.valraren.gamesdk.fragmentsimport.RemoveUserFragment
import com.valraren.gamesdk.fragmentsimport.RemoveUserStep1Fragment
import com.valraren.gamesdk.helper.AnalyticsHelper
import com.valraren.gamesdk.utils.Constants
import com.valraren.gamesdk.utils.LocaleManager
import com.valraren.splay.R

class AuthenActivity : AppCompatActivity() {
    /**
     * Class simple name, used as the log tag by every Log call here.
     */
    private val TAG = AuthenActivity::class.java.simpleName

    private var pendingPushIntent: Intent? = null
    private var showingConsentDialog = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_authen)
        Log.i(TAG, "onCreate - AuthenActivity")


        // Keeps the keyboard hidden when the window first gains focus, and lets the window resize
        // instead of being covered once the keyboard opens, so input fields in the routed
        // fragments stay visible.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        // Any exception thrown while routing is only printed, so the activity stays open with an
        // empty container rather than crashing.
        try {
            // A plain launch has no extras: an empty bundle routes it to the default screen.
            val extras = intent?.extras ?: Bundle()
            // Only logged; the checks below read "fragment_name" again themselves, and a missing
            // key gives an empty string here.
            val valueBundle = extras.getString("fragment_name", "")
            Log.i(TAG, "valuseBundle1 = $valueBundle")
            // Flag checks come before the "fragment_name" checks, so they win: extras holding
            // SPLAY_PROFILE_UPDATE = true and fragment_name = "frag_payment" open
            // RegisterGuestAccountFragment. The flag must be present and true; a false value falls
            // through to the next check.
            if (extras.containsKey(Constants.SPLAY_PROFILE_UPDATE) && extras.getBoolean(Constants.SPLAY_PROFILE_UPDATE)) {
                val fm = supportFragmentManager
                val ft = fm.beginTransaction()
                // Reusing a fragment found under the same tag keeps a restored instance after
                // recreation instead of stacking a second copy; the same tag is passed to replace
                // below so the next lookup finds it.
                var fragment: Fragment? = fm.findFragmentByTag("RegisterGuestAccountFragment")
                fragment = fragment ?: RegisterGuestAccountFragment()
                // The fragment gets the full extras Bundle, not a filtered copy of keys, so each
                // screen reads whatever keys it needs from it.
                fragment.arguments = extras
                // replace removes the current fragment in R.id.container before adding this one,
                // and commit() schedules the transaction rather than running it right away.
                ft.replace(R.id.container, fragment, "RegisterGuestAccountFragment").commit()
            } else if (extras.containsKey(Constants.SPLAY_VIEW_GUEST_LOGIN_PROFILE) && extras.getBoolean(Constants.SPLAY_VIEW_GUEST_LOGIN_PROFILE)) {
                val fm = supportFragmentManager
                val ft = fm.beginTransaction()
                var fragment: Fragment? = fm.findFragmentByTag("GuestUserInfoFragment")
                fragment = fragment ?: GuestUserInfoFragment()
                fragment.arguments = extras
                ft.replace(R.id.container, fragment, "GuestUserInfoFragment").commit()
            } else if (extras.containsKey("fragment_name") && TextUtils.equals(extras.getString("fragment_name"), "frag_payment")) {
                // TextUtils.equals returns true only for equal strings or two nulls; since each
                // literal here is non-null, a missing or null "fragment_name" never matches and
                // reaches the default branch.
                val fm = supportFragmentManager
                val ft = fm.beginTransaction()
                var fragment: Fragment? = fm.findFragmentByTag("InApp1PurchaseFragment")
                fragment = fragment ?: InApp1PurchaseFragment()
                fragment.arguments = extras
                ft.replace(R.id.container, fragment, "InApp1PurchaseFragment").commit()
            } else if (extras.containsKey("fragment_name") && TextUtils.equals(extras.getString("fragment_name"), "frag_dialog")) {
                val fm = supportFragmentManager
                val ft = fm.beginTransaction()
                var fragment: Fragment? = fm.findFragmentByTag("DialogSdkFragment")
                fragment = fragment ?: DialogSdkFragment()
                fragment.arguments = extras
                ft.replace(R.id.container, fragment, "DialogSdkFragment").commit()
            } else if (extras.containsKey("fragment_name") && TextUtils.equals(extras.getString("fragment_name"), "frag_dialog_kol")) {
                val fm = supportFragmentManager
                val ft = fm.beginTransaction()
                var fragment: Fragment? = fm.findFragmentByTag("DialogWebviewKOLFragment")
                fragment = fragment ?: DialogWebviewKOLFragment()
                fragment.arguments = extras
                ft.replace(R.id.container, fragment, "DialogWebviewKOLFragment").commit()
            } else if (extras.containsKey("fragment_name") && TextUtils.equals(extras.getString("fragment_name"), "frag_dialog_webview")) {
                val fm = supportFragmentManager
                val ft = fm.beginTransaction()
                var fragment: Fragment? = fm.findFragmentByTag("DialogWebviewFragment")
                fragment = fragment ?: DialogWebviewFragment()
                fragment.arguments = extras
                ft.replace(R.id.container, fragment, "DialogWebviewFragment").commit()
            } else if (extras.containsKey("fragment_name") && TextUtils.equals(extras.getString("fragment_name"), "frag_update_information")) {
                val fm = supportFragmentManager
                val ft = fm.beginTransaction()
                var fragment: Fragment? = fm.findFragmentByTag("DialogUpdateInfoFragment")
                fragment = fragment ?: DialogUpdateInfoFragment()
                fragment.arguments = extras
                ft.replace(R.id.container, fragment, "DialogUpdateInfoFragment").commit()
            } else if (extras.containsKey("fragment_name") && TextUtils.equals(extras.getString("fragment_name"), "frag_guest_register")) {
                // "frag_guest_register" opens the same fragment under the same tag as the
                // SPLAY_PROFILE_UPDATE flag, so both paths share one instance.
                val fm = supportFragmentManager
                val ft = fm.beginTransaction()
                var fragment: Fragment? = fm.findFragmentByTag("RegisterGuestAccountFragment")
                fragment = fragment ?: RegisterGuestAccountFragment()
                fragment.arguments = extras
                ft.replace(R.id.container, fragment, "RegisterGuestAccountFragment").commit()
            } else if (extras.containsKey("fragment_name") && TextUtils.equals(extras.getString("fragment_name"), "frag_delete_user_input_password")) {
                val fm = supportFragmentManager
                val ft = fm.beginTransaction()
                var fragment: Fragment? = fm.findFragmentByTag("RemoveUserFragment")
                fragment = fragment ?: RemoveUserFragment()
                fragment.arguments = extras
                ft.replace(R.id.container, fragment, "RemoveUserFragment").commit()
            } else if (extras.containsKey("fragment_name") && TextUtils.equals(extras.getString("fragment_name"), "frag_delete_user_info")) {
                val fm = supportFragmentManager
                val ft = fm.beginTransaction()
                var fragment: Fragment? = fm.findFragmentByTag("RemoveUserStep1Fragment")
                fragment = fragment ?: RemoveUserStep1Fragment()
                fragment.arguments = extras
                ft.replace(R.id.container, fragment, "RemoveUserStep1Fragment").commit()
            } else if (extras.containsKey("fragment_name") && TextUtils.equals(extras.getString("fragment_name"), "popup_notify_app")) {
                // Logged to tell the launch path apart from the "POPUP_NOTIFY_APP1" message
                // written by onNewIntent.
                Log.i(TAG, "POPUP_NOTIFY_APP")
                val fm = supportFragmentManager
                val ft = fm.beginTransaction()
                var fragment: Fragment? = fm.findFragmentByTag("PopUpNotifyAppFragment")
                fragment = fragment ?: PopUpNotifyAppFragment()
                fragment.arguments = extras
                ft.replace(R.id.container, fragment, "PopUpNotifyAppFragment").commit()
            } else {
                val fm = supportFragmentManager
                val ft = fm.beginTransaction()
                // The default screen gets no arguments, and AuthenFragment is stored under the tag
                // "LoginFragment", which onActivityResult relies on when it looks for the login
                // screen inside AuthenFragment.
                val fragment = fm.findFragmentByTag("LoginFragment") ?: AuthenFragment()
                ft.replace(R.id.container, fragment, "LoginFragment").commit()
            }

        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Receives a new Intent for an instance that already exists and routes it through the same
     * chain as onCreate. The order of "frag_guest_register" and "frag_update_information" differs
     * from onCreate, but each name is matched exactly, so the order does not change the result.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the stored intent makes getIntent() on the next line, and anywhere later in
        // this activity, return the new Intent instead of the one it was launched with.
        setIntent(intent)
        try {
            // Unlike onCreate, an intent with no extras fails here with an exception that is
            // caught and logged below, so the screen currently shown stays as it was instead of
            // switching to the default screen.
            val extras = getIntent().extras!!
            val valuesBundle = extras.getString("fragment_name", "")
            Log.i(TAG, "valuseBundle =$valuesBundle")
            if (extras.containsKey(Constants.SPLAY_PROFILE_UPDATE) && extras.getBoolean(Constants.SPLAY_PROFILE_UPDATE)) {
                val fm = supportFragmentManager
                val ft = fm.beginTransaction()
                var fragment: Fragment? = fm.findFragmentByTag("RegisterGuestAccountFragment")
                fragment = fragment ?: RegisterGuestAccountFragment()
                fragment.arguments = extras
                ft.replace(R.id.container, fragment, "RegisterGuestAccountFragment").commit()
            } else if (extras.containsKey(Constants.SPLAY_VIEW_GUEST_LOGIN_PROFILE) && extras.getBoolean(Constants.SPLAY_VIEW_GUEST_LOGIN_PROFILE)) {
                val fm = supportFragmentManager
                val ft = fm.beginTransaction()
                var fragment: Fragment? = fm.findFragmentByTag("GuestUserInfoFragment")
                fragment = fragment ?: GuestUserInfoFragment()
                fragment.arguments = extras
                ft.replace(R.id.container, fragment, "GuestUserInfoFragment").commit()
            } else if (extras.containsKey("fragment_name") && TextUtils.equals(extras.getString("fragment_name"), "frag_payment")) {
                val fm = supportFragmentManager
                val ft = fm.beginTransaction()
                var fragment: Fragment? = fm.findFragmentByTag("InApp1PurchaseFragment")
                fragment = fragment ?: InApp1PurchaseFragment()
                fragment.arguments = extras
                ft.replace(R.id.container, fragment, "InApp1PurchaseFragment").commit()
            } else if (extras.containsKey("fragment_name") && TextUtils.equals(extras.getString("fragment_name"), "frag_dialog")) {
                val fm = supportFragmentManager
                val ft = fm.beginTransaction()
                var fragment: Fragment? = fm.findFragmentByTag("DialogSdkFragment")
                fragment = fragment ?: DialogSdkFragment()
                fragment.arguments = extras
                ft.replace(R.id.container, fragment, "DialogSdkFragment").commit()
            } else if (extras.containsKey("fragment_name") && TextUtils.equals(extras.getString("fragment_name"), "frag_dialog_kol")) {
                val fm = supportFragmentManager
                val ft = fm.beginTransaction()
                var fragment: Fragment? = fm.findFragmentByTag("DialogWebviewKOLFragment")
                fragment = fragment ?: DialogWebviewKOLFragment()
                fragment.arguments = extras
                ft.replace(R.id.container, fragment, "DialogWebviewKOLFragment").commit()
            } else if (extras.containsKey("fragment_name") && TextUtils.equals(extras.getString("fragment_name"), "frag_dialog_webview")) {
                val fm = supportFragmentManager
                val ft = fm.beginTransaction()
                var fragment: Fragment? = fm.findFragmentByTag("DialogWebviewFragment")
                fragment = fragment ?: DialogWebviewFragment()
                fragment.arguments = extras
                ft.replace(R.id.container, fragment, "DialogWebviewFragment").commit()
            } else if (extras.containsKey("fragment_name") && TextUtils.equals(extras.getString("fragment_name"), "frag_guest_register")) {
                val fm = supportFragmentManager
                val ft = fm.beginTransaction()
                var fragment: Fragment? = fm.findFragmentByTag("RegisterGuestAccountFragment")
                fragment = fragment ?: RegisterGuestAccountFragment()
                fragment.arguments = extras
                ft.replace(R.id.container, fragment, "RegisterGuestAccountFragment").commit()
            } else if (extras.containsKey("fragment_name") && TextUtils.equals(extras.getString("fragment_name"), "frag_update_information")) {
                val fm = supportFragmentManager
                val ft = fm.beginTransaction()
                var fragment: Fragment? = fm.findFragmentByTag("DialogUpdateInfoFragment")
                fragment = fragment ?: DialogUpdateInfoFragment()
                fragment.arguments = extras
                ft.replace(R.id.container, fragment, "DialogUpdateInfoFragment").commit()
            } else if (extras.containsKey("fragment_name") && TextUtils.equals(extras.getString("fragment_name"), "frag_delete_user_input_password")) {
                val fm = supportFragmentManager
                val ft = fm.beginTransaction()
                var fragment: Fragment? = fm.findFragmentByTag("RemoveUserFragment")
                fragment = fragment ?: RemoveUserFragment()
                fragment.arguments = extras
                ft.replace(R.id.container, fragment, "RemoveUserFragment").commit()
            } else if (extras.containsKey("fragment_name") && TextUtils.equals(extras.getString("fragment_name"), "frag_delete_user_info")) {
                val fm = supportFragmentManager
                val ft = fm.beginTransaction()
                var fragment: Fragment? = fm.findFragmentByTag("RemoveUserStep1Fragment")
                fragment = fragment ?: RemoveUserStep1Fragment()
                fragment.arguments = extras
                ft.replace(R.id.container, fragment, "RemoveUserStep1Fragment").commit()
            } else if (extras.containsKey("fragment_name") && TextUtils.equals(extras.getString("fragment_name"), "popup_notify_app")) {
                // Suffix "1" marks the onNewIntent path in the log.
                Log.i(TAG, "POPUP_NOTIFY_APP1")
                val fm = supportFragmentManager
                val ft = fm.beginTransaction()
                var fragment: Fragment? = fm.findFragmentByTag("PopUpNotifyAppFragment")
                fragment = fragment ?: PopUpNotifyAppFragment()
                fragment.arguments = extras
                ft.replace(R.id.container, fragment, "PopUpNotifyAppFragment").commit()
            } else {
                val fm = supportFragmentManager
                val ft = fm.beginTransaction()
                // Reuses the existing "LoginFragment"-tagged AuthenFragment if one is present, so
                // a bare routing request returns to the current login screen instead of creating a
                // new one.
                val fragment = fm.findFragmentByTag("LoginFragment") ?: AuthenFragment()
                ft.replace(R.id.container, fragment, "LoginFragment").commit()
            }
        } catch (ex: Exception) {
            // Only the exception message is logged, and no fragment change is made.
            Log.e(TAG, "onNewIntent: ${ex.message}")
        }
    }

    /**
     * The result is forwarded to at most one fragment, chosen by what R.id.container currently
     * holds. When it holds AuthenFragment, the result goes to the LoginFragment found under the
     * tag "LoginFragment" in that fragment's child manager, whatever the request code. When it
     * holds InApp1PurchaseFragment, only request code 10001 is forwarded. Example: code 10001
     * arriving while AuthenFragment is shown reaches the nested LoginFragment, not the purchase
     * screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val fragmentManager = supportFragmentManager
        val fragment = fragmentManager.findFragmentById(R.id.container)
        if (fragment is AuthenFragment) {
            // The tag "LoginFragment" is used at two levels: for AuthenFragment in this activity's
            // manager and for the nested LoginFragment in AuthenFragment's child manager; this
            // lookup uses the child one.
            val childFragment = fragment.childFragmentManager.findFragmentByTag("LoginFragment")
            if (childFragment is LoginFragment) {
                childFragment.onActivityResult(requestCode, resultCode, data)
            }
        }
        // Without braces, the inner if is the whole body of this one, so both conditions must hold
        // for the call to run.
        if (requestCode == 10001)
            if (fragment is InApp1PurchaseFragment)
                fragment.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The Context returned by LocaleManager.setLocale is attached in place of the given one, so
     * resources this activity loads, such as strings, are resolved through it.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(LocaleManager.setLocale(base))
    }

    /**
     * Only logs an analytics event when the screen on top is DuplicateUsernameFragment; the back
     * action itself is never blocked, because super.onBackPressed() runs on every path.
     */
    override fun onBackPressed() {
        val fm = supportFragmentManager
        val currentFragment = fm.findFragmentById(R.id.container)
        if (currentFragment != null) {
            if (currentFragment is DuplicateUsernameFragment) {
                Log.i(TAG, "back in LoginFragment")
                // Sent before the back press is handled, while the activity is still in a valid
                // state to be used as the event's Context.
                AnalyticsHelper.logCustomEvent(this@AuthenActivity, "vtc_suggest_cancel")
            }

        } else {
            Log.e(TAG, "fragment is null")
        }
        super.onBackPressed()
    }

    /**
     * Reads the dialog text from the given intent with fallbacks: a missing "title_dialog" uses
     * R.string.notice and a missing "message_dialog" gives an empty message, and a null intent
     * gets both defaults. The dialog cannot be cancelled by back or outside touches, so the OK
     * button is its only way out, and pressing it closes the activity.
     */
    fun handlePushPopup(intent: Intent?) {
        // get from intent
        val title = intent?.getStringExtra("title_dialog") ?: getString(R.string.notice)
        Log.i(TAG, "title = $title")

        val message = intent?.getStringExtra("message_dialog") ?: ""
        Log.i(TAG, "body = $message")

        // show() returns at once without waiting for the user, so the code after this statement
        // runs while the dialog is still on screen.
        AlertDialog.Builder(this).setTitle(title).setMessage(message).setCancelable(false)
            .setPositiveButton(getString(R.string.ok)) { dialog, _ ->
                dialog.dismiss()
                // Ends this activity along with the dialog instead of returning to the routed
                // fragment.
                finish()
                setResult(RESULT_OK)
            }.show()

        // Consume after show
        intent?.removeExtra("from_push_popup")
    }
}
