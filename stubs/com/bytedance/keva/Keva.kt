// Stand-in for the maker's Keva key-value store: each repo is a SharedPreferences file of the same name.
package com.bytedance.keva

import android.content.Context
import android.content.SharedPreferences

class Keva private constructor(private val prefs: SharedPreferences) {

    fun contains(key: String): Boolean = prefs.contains(key)

    fun getString(key: String, defValue: String?): String? = prefs.getString(key, defValue)

    fun getBoolean(key: String, defValue: Boolean): Boolean = prefs.getBoolean(key, defValue)

    fun getInt(key: String, defValue: Int): Int = prefs.getInt(key, defValue)

    fun getLong(key: String, defValue: Long): Long = prefs.getLong(key, defValue)

    fun storeString(key: String, value: String?) = prefs.edit().putString(key, value).apply()

    fun storeBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    fun storeInt(key: String, value: Int) = prefs.edit().putInt(key, value).apply()

    fun storeLong(key: String, value: Long) = prefs.edit().putLong(key, value).apply()

    fun erase(key: String) = prefs.edit().remove(key).apply()

    companion object {
        @JvmStatic
        @JvmOverloads
        fun getRepo(name: String, mode: Int = 0): Keva {
            val context = checkNotNull(KevaBuilder.getInstance().context) { "KevaBuilder has no context" }
            // The mode argument is ignored here, and every repo opens as a private
            // SharedPreferences file; in the Keva library the mode chooses single- or
            // multi-process access.
            return Keva(context.getSharedPreferences(name, Context.MODE_PRIVATE))
        }
    }
}
