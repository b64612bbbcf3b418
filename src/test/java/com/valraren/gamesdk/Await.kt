/*
 * Checks in 50 ms steps, so the default 10,000 ms gives 200 checks. It returns false on timeout
 * and does not throw.
 */
package com.valraren.gamesdk

import org.robolectric.shadows.ShadowLooper

/**
 * Runs the main looper (where Volley delivers responses) until the condition holds, for at most
 * the given time.
 */
fun awaitOnMainLooper(millis: Int = 10_000, condition: () -> Boolean): Boolean {
    repeat(millis / 50) {
        ShadowLooper.idleMainLooper()
        if (condition()) return true
        Thread.sleep(50)
    }
    return false
}
