/*
 * Tracks whether the process is in the foreground and forwards each change to a single listener.
 * The flag is set before the listener is called, so the listener already sees the new state
 * through isAppInForeground.
 */
package com.valraren.gamesdk.utils

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.valraren.gamesdk.callback.AppStateListener

/**
 * Observes the process lifecycle: the app is in the foreground from ON_START to ON_STOP.
 */
class AppLifecycleObserver : DefaultLifecycleObserver {
    private var listener: AppStateListener? = null
    /**
     * False until the first onStart arrives.
     */
    private var inForeground = false

    /**
     * Replaces any earlier listener; changes that happened before this call are not replayed.
     */
    fun setListener(listener: AppStateListener) {
        this.listener = listener
    }

    fun isAppInForeground(): Boolean = inForeground

    override fun onStart(owner: LifecycleOwner) {
        inForeground = true
        listener?.onAppForeground()
    }

    override fun onStop(owner: LifecycleOwner) {
        inForeground = false
        listener?.onAppBackground()
    }
}
