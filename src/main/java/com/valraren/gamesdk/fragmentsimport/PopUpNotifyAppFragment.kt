/*
 * Carries no view. Creating it passes the activity's launch intent, with its title_dialog and
 * message_dialog extras, to AuthenActivity's popup handler. It must be hosted by AuthenActivity
 * because of the cast.
 */
package com.valraren.gamesdk.fragmentsimport

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.valraren.gamesdk.AuthenActivity

/**
 * Shown for a push message's popup_notify_app route: opens the activity's push popup.
 */
class PopUpNotifyAppFragment : Fragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (requireActivity() as AuthenActivity).handlePushPopup(requireActivity().intent)
    }
}
