// Stand-in for Firebase App Check, which no registry here serves: it takes the provider factory
// that the app installs and makes no App Check tokens.
package com.google.firebase.appcheck

import com.google.firebase.appcheck.playintegrity.PlayIntegrityAppCheckProviderFactory

class FirebaseAppCheck private constructor() {
    fun installAppCheckProviderFactory(factory: PlayIntegrityAppCheckProviderFactory) {
        // nothing to install: the stand-in checks nothing
    }

    companion object {
        private val instance = FirebaseAppCheck()

        /**
         * Unlike Firebase, which throws when no FirebaseApp is initialized, this works without
         * one.
         */
        @JvmStatic
        fun getInstance(): FirebaseAppCheck = instance
    }
}
