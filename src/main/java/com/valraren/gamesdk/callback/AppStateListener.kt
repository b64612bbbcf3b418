/*
 * AppLifecycleObserver calls onAppForeground on each process start and onAppBackground on each
 * stop.
 */
package com.valraren.gamesdk.callback

/**
 * Implemented by the game to hear when the app goes to the foreground or the background.
 */
interface AppStateListener {
    fun onAppForeground()
    fun onAppBackground()
}
