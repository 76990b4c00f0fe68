/*
 * Keeps the app's settings in one private SharedPreferences file and exposes it through Koin, so
 * every consumer reads and writes the same typed store.
 */
package com.telveren.project.koin

import android.content.Context
import android.content.SharedPreferences
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

val prefernceModule = module {
    // single makes Koin hand out one shared instance, built from the context given to Koin.
    single { TelverenPreference(androidContext()) }
}

/**
 * The app's stored session and settings; a missing key reads as "", 0 or false.
 */
class TelverenPreference(context: Context) {

    private val preferences: SharedPreferences =
        context.getSharedPreferences("telveren_preferences", Context.MODE_PRIVATE)

    fun getString(key: String): String = preferences.getString(key, "") ?: ""

    /**
     * A null value removes the key, and apply updates memory at once while saving to disk in the
     * background.
     */
    fun writeString(key: String, value: String?) = preferences.edit().putString(key, value).apply()

    fun getInt(key: String): Int = preferences.getInt(key, 0)

    fun writeInt(key: String, value: Int) = preferences.edit().putInt(key, value).apply()

    fun getBoolean(key: String): Boolean = preferences.getBoolean(key, false)

    fun writeBoolean(key: String, value: Boolean) = preferences.edit().putBoolean(key, value).apply()

    fun clear() = preferences.edit().clear().apply()
}
