package com.valraren.gamesdk.utils

/**
 * Intent extra keys; with SPLAY_PROFILE_UPDATE true, AuthenActivity shows the guest-registration
 * screen.
 */
object Constants {
    const val SPLAY_PROFILE_UPDATE = "SPLAY_PROFILE_UPDATE"
    const val SPLAY_VIEW_GUEST_LOGIN_PROFILE = "SPLAY_VIEW_GUEST_LOGIN_PROFILE"
}
