/*
 * Typed reads and writes on the splay_shared_pref file, kept apart from SplayPrefHelper's
 * splay_pref file. Utils keeps per-user keys here, such as u1_time. Writes use apply.
 */
package com.valraren.gamesdk.utils

import android.content.Context
import android.content.SharedPreferences

object SharedPrefHelper {
    private const val PREF_NAME = "splay_shared_pref"

    /**
     * The context is passed on every call, so this object holds no context of its own.
     */
    private fun preferences(context: Context): SharedPreferences =
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

    fun readLong(context: Context, key: String, defaultValue: Long) = preferences(context).getLong(key, defaultValue)

    fun readBoolean(context: Context, key: String, defaultValue: Boolean) =
        preferences(context).getBoolean(key, defaultValue)

    fun writeLong(context: Context, key: String, value: Long) = preferences(context).edit().putLong(key, value).apply()

    fun writeBoolean(context: Context, key: String, value: Boolean) =
        preferences(context).edit().putBoolean(key, value).apply()
}
