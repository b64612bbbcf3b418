/*
 * Ten-second timer that ticks once a second. The caller must start it. Each tick rewrites the
 * button text, and the automatic click needs both a listener and a dialog that is still showing.
 */
package com.valraren.gamesdk.widgets

import android.app.AlertDialog
import android.content.Context
import android.os.CountDownTimer
import android.view.View
import android.widget.Button
import com.valraren.splay.R

/**
 * Counts down on the remove-user dialog's OK button. When the time runs out with the dialog still
 * showing, it does what tapping OK does.
 */
class DialogTimer(
    private val button: Button,
    private val context: Context,
    private val listener: DialogManager.CustomDialogOnClick?,
    private val dialog: AlertDialog?,
    dialogView: View
) : CountDownTimer(10_000, 1_000) {

    override fun onTick(millisUntilFinished: Long) {
        // Rounds up: 9,400 ms left shows OK (10), and 400 ms left shows OK (1).
        button.text = context.getString(R.string.ok) + " (" + (millisUntilFinished + 999) / 1000 + ")"
    }

    override fun onFinish() {
        // Does nothing without a listener or once the dialog is dismissed, so an OK the user
        // already tapped is not repeated.
        if (listener != null && dialog?.isShowing == true) {
            // The dialog is dismissed before the listener runs, as when OK is tapped.
            dialog.dismiss()
            listener.onClick(button)
        }
    }
}
