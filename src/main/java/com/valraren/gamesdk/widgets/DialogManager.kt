/*
 * Builds and shows the SDK's modal dialogs on top of a caller's Activity: plain OK alerts, and
 * custom-layout dialogs for account notices, server selection, code entry and guest-login
 * reminders. Every entry point follows the same sequence: configure an AlertDialog.Builder as
 * non-cancelable, check that the Context is a live Activity, show the dialog, then wire its
 * buttons. Custom-layout dialogs find their views in the inflated layout after show() and send
 * button taps back through one of the two callback interfaces declared at the bottom. Exceptions
 * during showing and wiring are caught and logged, so a failed dialog never reaches the caller;
 * only a null context on the nullable-context methods throws before the try block.
 */
package com.valraren.gamesdk.widgets

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import com.google.android.material.textfield.TextInputEditText
import com.valraren.gamesdk.helper.SplayNetworkHelper
import com.valraren.gamesdk.helper.SplayPrefHelper
import com.valraren.gamesdk.models.Server
import com.valraren.gamesdk.utils.LocaleManager
import com.valraren.splay.R

/**
 * Stateless singleton. Each call builds its own builder, view and dialog, so separate calls share
 * no state and can stack several dialogs at once.
 */
object DialogManager {
    private const val TAG = "DialogManager"

    /**
     * Shows a title/message alert with a single OK button. A non-Activity context makes the cast
     * below throw ClassCastException, which is caught and logged, so nothing is shown.
     */
    fun showPositiveDialog(
        context: Context,
        title: String?,
        message: CharSequence?,
        listener: DialogInterface.OnClickListener?
    ) {
        Log.i(TAG, "showPositiveDialog")
        val dialogBuilder = AlertDialog.Builder(context)
        dialogBuilder.setTitle(title)
        dialogBuilder.setMessage(message)
        // A null listener is replaced with one that only dismisses, so the OK button always closes
        // the dialog in that case.
        var positiveListener = listener
        if (positiveListener == null) {
            positiveListener = DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }
        } else {
            Log.i(TAG, "listener not null")
        }
        dialogBuilder.setPositiveButton(R.string.ok, positiveListener)
        dialogBuilder.setCancelable(false)
        try {
            val activity = context as Activity
            if (!activity.isFinishing) {
                Log.i(TAG, "show dialog")
                dialogBuilder.show()
            } else {
                // This branch is reached when the Activity is finishing, not when the context is
                // null.
                Log.i(TAG, "context null")
            }
        } catch (e: Exception) {
            Log.e(TAG, "showPositiveDialog#Exception: " + e.message)
        }
    }


    /**
     * Same alert as showPositiveDialog, but it checks the context before building the dialog. A
     * non-Activity context, a finishing Activity or a destroyed Activity each log a warning and
     * return without an exception.
     */
    fun showDialogForUserPlayGame(
        context: Context,
        title: String?,
        message: CharSequence?,
        listener: DialogInterface.OnClickListener?
    ) {
        Log.i(TAG, "showDialogForUserPlayGame called")

        if (context !is Activity) {
            Log.w(TAG, "Context is not an Activity: ${context.javaClass.name}")
            return
        }

        if (context.isFinishing) {
            Log.w(TAG, "Activity is finishing")
            return
        }

        if (context.isDestroyed) {
            Log.w(TAG, "Activity is destroyed")
            return
        }

        try {
            val dialogBuilder = AlertDialog.Builder(context)
            dialogBuilder.setTitle(title)
            dialogBuilder.setMessage(message)
            dialogBuilder.setCancelable(false)
            // The caller's listener is called in place of the default dismiss, with the same
            // dialog and button index that the builder passes in.
            dialogBuilder.setPositiveButton(R.string.ok) { dialog, which ->
                if (listener != null) {
                    listener.onClick(dialog, which)
                } else {
                    dialog.dismiss()
                }
            }

            Log.i(TAG, "Showing dialog...")
            dialogBuilder.show()

        } catch (e: Exception) {
            Log.e(TAG, "Failed to show dialog: ${e.message}", e)
        }
    }


    /**
     * Shows the dialog_remove_user layout with the message in lbl_content, then starts a
     * DialogTimer with the OK button, context, listener, dialog and inflated view.
     */
    fun showPositiveDialogRemoveUser(
        context: Context,
        title: String?,
        message: CharSequence?,
        listener: CustomDialogOnClick?
    ) {

        val dialogBuilder = AlertDialog.Builder(context)
        // The view is inflated before show() and attached with setView, so the findViewById
        // lookups on dialogView below resolve after the dialog is on screen.
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_remove_user, null)
        dialogBuilder.setView(dialogView)
        dialogBuilder.setCancelable(false)
        // Declared as a nullable var outside the try so the OK-button lambda can capture it. It
        // stays null if the Activity is finishing or the cast fails.
        var alertDialog: AlertDialog? = null

        try {
            val activity = context as Activity
            if (!activity.isFinishing) {

                alertDialog = dialogBuilder.show()

                val window = alertDialog!!.window
                // A transparent window background means only the inflated layout's own background
                // is visible around the content.
                window!!.setBackgroundDrawableResource(android.R.color.transparent)
                alertDialog.setCanceledOnTouchOutside(false)

                val btn_ok = dialogView.findViewById<Button>(R.id.btn_ok)
                val tv_content = dialogView.findViewById<TextView>(R.id.lbl_content)
                // Concatenating with an empty string turns a null message into the text "null",
                // for example message = null shows "null".
                tv_content.text = "" + message
                // With a null listener the OK button has no effect, and the dialog stays open.
                btn_ok.setOnClickListener { v ->
                    if (listener != null) {
                        alertDialog?.dismiss()
                        listener.onClick(v)
                    }
                }

                DialogTimer(btn_ok,context,listener,alertDialog,dialogView).start()
            }
        } catch (e: Exception) {
            Log.e("Dialog", "" + e.message)
        }
    }

    /**
     * Shows the dialog_update_info layout with two buttons that both dismiss and report to the
     * same listener.
     */
    fun showUpdateInfoDialog(context: Context?, listener: CustomDialogOnClick?) {

        val dialogBuilder = AlertDialog.Builder(context)
        // A null context throws here, outside the try, so this exception reaches the caller and is
        // not logged.
        val inflater = context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_update_info, null)
        dialogBuilder.setView(dialogView)
        dialogBuilder.setCancelable(false)

        try {
            val activity = context as Activity
            if (!activity.isFinishing) {

                val alertDialog = dialogBuilder.show()

                val window = alertDialog!!.window
                window!!.setBackgroundDrawableResource(android.R.color.transparent)
                alertDialog.setCanceledOnTouchOutside(false)

                val btn_ok = dialogView.findViewById<Button>(R.id.btn_ok)
                val btn_guest_login = dialogView.findViewById<Button>(R.id.btn_guest_login)
                // Both buttons call the same onClick. The listener gets the clicked view, so it
                // can only tell OK from guest login by that view.
                btn_ok.setOnClickListener { v ->
                    if (listener != null) {
                        alertDialog?.dismiss()
                        listener.onClick(v)
                    }
                }

                btn_guest_login.setOnClickListener { v ->
                    if (listener != null) {
                        alertDialog?.dismiss()
                        listener.onClick(v)
                    }
                }

            }
        } catch (e: Exception) {
            Log.e("Dialog", "" + e.message)
        }
    }


    /**
     * Lists servers by name and reports the tapped server's id as a string. The close button
     * dismisses without calling the listener.
     */
    fun showDialogListServer(
        context: Context?,
        listServer: ArrayList<Server>,
        listener: CustomDialogKOLOnClick?
    ) {
        Log.i(TAG, "showDialogListServer")
        val dialogBuilder = AlertDialog.Builder(context)
        val inflater = context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_show_list_server, null)
        dialogBuilder.setView(dialogView)
        dialogBuilder.setCancelable(false)

        try {
            val activity = context as Activity
            if (!activity.isFinishing) {

                val alertDialog = dialogBuilder.show()

                val window = alertDialog!!.window
                window!!.setBackgroundDrawableResource(android.R.color.transparent)
                alertDialog.setCanceledOnTouchOutside(false)

                val lvListServer = dialogView.findViewById<ListView>(R.id.lvListServer)
                val btnclose = dialogView.findViewById<ImageButton>(R.id.btnclose)

                // values is built in the same order as listServer, so list position i shows
                // listServer[i].serverName. An empty list shows no rows, and only the close button
                // works.
                val values = arrayListOf<String>()
                listServer.forEach { item ->
                    values.add(item.serverName)
                }

                val adapter = ArrayAdapter(context,
                    android.R.layout.simple_list_item_1,
                    values
                )

                lvListServer.adapter = adapter
                // A tapped row is the server at the same position. Tapping a row requires a
                // non-null listener, because the !! below throws otherwise.
                lvListServer.onItemClickListener =
                    AdapterView.OnItemClickListener { parent, view, position, id ->
                        val serverId = listServer[position].serverId
                        Log.i(TAG, "serverId = $serverId")
                        // The listener gets dialogView, not the tapped row, together with the id
                        // as text, for example serverId 12 becomes "12". It is called before the
                        // dialog is dismissed.
                        listener!!.onClick(dialogView, serverId.toString(), alertDialog)
                        alertDialog.dismiss()
                    }

                btnclose.setOnClickListener({ v ->
                    alertDialog?.dismiss()
                })
            }
        } catch (e: Exception) {
            Log.e("Dialog", "" + e.message)
        }
    }

    /**
     * Asks for a code in edt_username_kol. Close dismisses without calling the listener. OK
     * validates the input and hands the code and the dialog to the listener.
     */
    fun showInPutKOLDialog(context: Context?, listener: CustomDialogKOLOnClick?) {
        val dialogBuilder = AlertDialog.Builder(context)
        val inflater = context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_input_kol, null)
        dialogBuilder.setView(dialogView)
        dialogBuilder.setCancelable(false)
        try {
            if (!(context as Activity).isFinishing) {
                val alertDialog = dialogBuilder.show()
                alertDialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
                alertDialog.setCanceledOnTouchOutside(false)

                val btnOk = dialogView.findViewById<Button>(R.id.btn_ok)
                val btnClose = dialogView.findViewById<ImageButton>(R.id.btnclose)
                val edtUsername = dialogView.findViewById<TextInputEditText>(R.id.edt_username_kol)
                val tvError = dialogView.findViewById<TextView>(R.id.tv_code_invail)

                // A blank entry shows the error; otherwise the trimmed code is passed on. A valid
                // entry does not close the dialog here; the callback gets alertDialog to close it.
                btnOk.setOnClickListener { v ->
                    listener?.let {
                        val input = edtUsername.text.toString()
                        Log.i(TAG, "value_editText = $input")
                        // isBlank treats whitespace-only input like empty input, so "   " shows
                        // the tv_code_invail error rather than sending an empty code.
                        if (input.isBlank()) {
                            tvError.visibility = View.VISIBLE
                        } else {
                            Log.i(TAG, "sent click ")
                            tvError.visibility = View.GONE
                            // The text is read again and trimmed, so "  ab12 " is passed as
                            // "ab12".
                            val code = edtUsername.text.toString().trim()
                            it.onClick(v, code, alertDialog)
                        }
                    }

                }

                btnClose.setOnClickListener {
                    alertDialog?.dismiss()
                }

            }
        } catch (e: Exception) {
            Log.e("Dialog", "" + e.message)
        }
    }


    /**
     * Shows the dialog_locked_account layout. Cancel dismisses and reports the tap to the listener
     * if there is one.
     */
    fun showLockedAccountDialog(context: Context?, message: String?, listener: CustomDialogOnClick?) {
        val dialogBuilder = AlertDialog.Builder(context)
        val inflater = context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_locked_account, null)
        dialogBuilder.setView(dialogView)
        dialogBuilder.setCancelable(false)

        try {
            if (!(context as Activity).isFinishing) {
                val alertDialog = dialogBuilder.show()
                alertDialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)

                // A null or empty message keeps whatever text the layout defines for lbl_content.
                if (!TextUtils.isEmpty(message)) {
                    val tvContent = dialogView.findViewById<TextView>(R.id.lbl_content)
                    tvContent.text = message
                }

                val btnCancel = dialogView.findViewById<Button>(R.id.btn_cancel)
                val btnCall = dialogView.findViewById<Button>(R.id.btn_call)

                // INVISIBLE hides the call button but keeps its space in the layout, unlike GONE.
                btnCall.visibility = View.INVISIBLE

                btnCancel.setOnClickListener { v ->
                    listener?.let {
                        alertDialog?.dismiss()
                        it.onClick(v)
                    }
                }

                btnCall.setOnClickListener { v ->
                    listener?.let {
                        alertDialog?.dismiss()
                        it.onClick(v)
                    }
                }
            }
        } catch (e: Exception) {
            Log.e("Dialog", "" + e.message)
        }
    }


    /**
     * Same two-button flow as showLockedAccountDialog, but it uses the activity_image_button
     * layout and leaves both buttons visible.
     */
    fun showIngameButtonDialog(context: Context?, message: String?, listener: CustomDialogOnClick?) {
        val dialogBuilder = AlertDialog.Builder(context)
        // Both singletons are fetched and their results discarded. The !! throws outside the try
        // if getInstance returns null.
        SplayNetworkHelper.getInstance()!!
        SplayPrefHelper.getInstance(context)
        val inflater = context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView = inflater.inflate(R.layout.activity_image_button, null)
        dialogBuilder.setView(dialogView)
        dialogBuilder.setCancelable(false)

        try {
            if (!(context as Activity).isFinishing) {
                val alertDialog = dialogBuilder.show()
                alertDialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)

                if (!TextUtils.isEmpty(message)) {
                    val tvContent = dialogView.findViewById<TextView>(R.id.lbl_content)
                    tvContent.text = message
                }

                val btnCancel = dialogView.findViewById<Button>(R.id.btn_cancel)
                val btnCall = dialogView.findViewById<Button>(R.id.btn_call)
                btnCancel.setOnClickListener { v ->
                    listener?.let {
                        alertDialog?.dismiss()
                        it.onClick(v)
                    }
                }

                btnCall.setOnClickListener { v ->
                    listener?.let {
                        alertDialog?.dismiss()
                        it.onClick(v)
                    }
                }
            }
        } catch (e: Exception) {
            Log.e("Dialog", "" + e.message)
        }
    }

    /**
     * Hàm show dialog thông báo đăng nhập nhanh.
     */
    fun showGuestLoginRemindDialog(context: Context?, listener: CustomDialogOnClick?) {
        // Reuses the dialog_update_info layout, replacing the content text and the OK label. The
        // guest-login button keeps its label from the layout.
        val dialogBuilder = AlertDialog.Builder(context)
        val inflater = context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_update_info, null)
        dialogBuilder.setView(dialogView)
        dialogBuilder.setCancelable(false)
        try {
            if (!(context as Activity).isFinishing) {
                val alertDialog = dialogBuilder.show()
                alertDialog.setCanceledOnTouchOutside(false)
                val window = alertDialog!!.window
                window!!.setBackgroundDrawableResource(android.R.color.transparent)
                val tvdesc = dialogView.findViewById<TextView>(R.id.lbl_content)
                tvdesc.text = context.getString(R.string.fast_login_account)
                val btn_ok = dialogView.findViewById<Button>(R.id.btn_ok)
                btn_ok.setText(R.string.btn_bind_account)
                // Both buttons dismiss and forward the clicked view, the same way as in
                // showUpdateInfoDialog.
                val btn_guest_login = dialogView.findViewById<Button>(R.id.btn_guest_login)
                btn_ok.setOnClickListener { v ->
                    if (listener != null) {
                        alertDialog?.dismiss()
                        listener.onClick(v)
                    }
                }

                btn_guest_login.setOnClickListener { v ->
                    if (listener != null) {
                        alertDialog?.dismiss()
                        listener.onClick(v)
                    }
                }
            }
        } catch (e: java.lang.Exception) {
            Log.e(TAG, "Exception" + e.message)
        }
    }

    /**
     * Hàm show dialog thông báo đăng nhập nhanh trong màn thanh toán
     */
    fun showGuestLoginPaymentDialog(context: Context, listener: CustomDialogOnClick?) {
        // Guest-login warning for payment, also built on dialog_update_info. Unlike the methods
        // above, context is non-null here, so only a non-Activity context fails, and it does so
        // inside the try.
        val dialogBuilder = AlertDialog.Builder(context)
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_update_info, null)
        dialogBuilder.setView(dialogView)
        dialogBuilder.setCancelable(false)

        try {
            val activity = context as Activity
            if (!activity.isFinishing) {
                val alertDialog = dialogBuilder.show()
                val window = alertDialog!!.window
                window!!.setBackgroundDrawableResource(android.R.color.transparent)

                val tvContent = dialogView.findViewById<TextView>(R.id.lbl_content)
                val btn_ok = dialogView.findViewById<Button>(R.id.btn_ok)
                val btn_guest_login = dialogView.findViewById<Button>(R.id.btn_guest_login)
                // Only the exact language "vi" selects the _vi strings. Any other value, including
                // null (TextUtils.equals returns false), uses the default resources, for example
                // "en" shows lbl_fast_login_warning.
                if (TextUtils.equals(LocaleManager.getLanguage(context), "vi")) {
                    btn_ok.text = context.getText(R.string.btn_bind_account_vi)
                    btn_guest_login.text = context.getText(R.string.cancel_vi)
                    tvContent.text = context.getString(R.string.lbl_fast_login_warning_vi)
                } else {
                    tvContent.text = context.getString(R.string.lbl_fast_login_warning)
                    btn_ok.text = context.getText(R.string.btn_bind_account)
                    btn_guest_login.text = context.getText(R.string.cancel)
                }


                btn_ok.setOnClickListener { v ->
                    if (listener != null) {
                        alertDialog?.dismiss()
                        listener.onClick(v)
                    }
                }

                btn_guest_login.setOnClickListener { v ->
                    if (listener != null) {
                        alertDialog?.dismiss()
                        listener.onClick(v)
                    }
                }

            }
        } catch (e: Exception) {
            Log.e(TAG, "Exception = " + e.message)
        }
    }


    /**
     * Callback for single-view dialogs. It receives the clicked view, and the dialog has already
     * been dismissed when it is called.
     */
    interface CustomDialogOnClick {
        fun onClick(v: View)
    }

    /**
     * Callback for input and selection dialogs. The dialog is passed in because showInPutKOLDialog
     * leaves closing it to the callback.
     */
    interface CustomDialogKOLOnClick {
        fun onClick(v: View, code: String, dialog: AlertDialog)
    }


}
