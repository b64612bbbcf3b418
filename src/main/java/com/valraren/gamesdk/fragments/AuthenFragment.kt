/*
 * Container screen that AuthenActivity shows by default; it has no view of its own and only adds
 * LoginFragment as a child.
 */
package com.valraren.gamesdk.fragments

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.valraren.gamesdk.fragmentsimport.LoginFragment

/**
 * The default screen: it holds LoginFragment as its child under the tag "LoginFragment".
 */
class AuthenFragment : Fragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation the child manager restores the existing LoginFragment, so adding it again
        // would give two.
        if (savedInstanceState == null) {
            childFragmentManager.beginTransaction().add(LoginFragment(), "LoginFragment").commit()
        }
    }
}
