/*
 * Purchase screen, reached through fragment_name frag_payment, whose only behaviour is logging the
 * request code of each activity result that AuthenActivity forwards to it.
 */
package com.valraren.gamesdk.fragmentsimport

import android.content.Intent
import android.util.Log
import androidx.fragment.app.Fragment

class InApp1PurchaseFragment : Fragment() {
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The activity test reads this exact message to see which codes arrive here.
        Log.i("InApp1PurchaseFragment", "onActivityResult: requestCode = $requestCode")
    }
}
