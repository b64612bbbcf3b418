// Stand-in for Firebase App Check's Play Integrity provider, which no registry here serves: a
// factory with nothing behind it, since no device attestation can be had.
package com.google.firebase.appcheck.playintegrity

/**
 * Implements no AppCheckProviderFactory, unlike the real factory.
 */
class PlayIntegrityAppCheckProviderFactory private constructor() {
    companion object {
        private val instance = PlayIntegrityAppCheckProviderFactory()

        @JvmStatic
        fun getInstance(): PlayIntegrityAppCheckProviderFactory = instance
    }
}
