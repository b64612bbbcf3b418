/*
 * Login screen held inside AuthenFragment; it only logs the request code of each activity result
 * forwarded to it.
 */
package com.valraren.gamesdk.fragmentsimport

import android.content.Intent
import android.util.Log
import androidx.fragment.app.Fragment

class LoginFragment : Fragment() {
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Tests compare this exact text under the LoginFragment tag.
        Log.i("LoginFragment", "onActivityResult: requestCode = $requestCode")
    }
}
