/*
 * Counts home-screen visits and records whether the rating dialog was shown and which button was
 * pressed, all in private shared preferences. shouldShow is true only while the dialog is unshown
 * and the count has reached the threshold. onHomeStarted records the visit before asking the
 * library, so the new count is already stored.
 */
package com.bytedance.trae.praise

import android.app.Activity
import android.content.Context
import com.bytedance.praisedialoglib.manager.PraiseDialogManager
import com.bytedance.trae.common.apphost.AppHost

/**
 * When the app asks for an app-store rating: once the user has come to the home screen on
 * [MIN_HOME_VISITS] starts, and only until the dialog has been shown once. Test channels ignore the
 * rules (the library's demo mode).
 */
object PraiseDialogTrigger {
    private const val PREFS_NAME = "praise_dialog_trigger"
    private const val KEY_HOME_VISITS = "home_visits"
    private const val KEY_SHOWN = "shown"
    private const val KEY_RESULT = "result"
    private const val MIN_HOME_VISITS = 3

    /**
     * Looked up on each access from the application's context; writes use apply, so they are
     * asynchronous.
     */
    private val prefs get() = AppHost.application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /** The home screen was opened: counts the visit and asks the library to show the dialog. */
    fun onHomeStarted(activity: Activity) {
        // Read, increment and write: going from 2 to 3 makes shouldShow true, provided the dialog
        // has never been shown.
        prefs.edit().putInt(KEY_HOME_VISITS, prefs.getInt(KEY_HOME_VISITS, 0) + 1).apply()
        PraiseDialogManager.tryShowPraiseDialog(activity)
    }

    fun shouldShow(): Boolean =
        !prefs.getBoolean(KEY_SHOWN, false) && prefs.getInt(KEY_HOME_VISITS, 0) >= MIN_HOME_VISITS

    fun isIgnoreUgRule(): Boolean = AppHost.isTestChannel

    fun onDialogShown() {
        prefs.edit().putBoolean(KEY_SHOWN, true).apply()
    }

    fun onRateClicked() {
        // Only the last choice is kept; the result has no effect on shouldShow.
        prefs.edit().putString(KEY_RESULT, "rate").apply()
    }

    fun onLaterClicked() {
        prefs.edit().putString(KEY_RESULT, "later").apply()
    }
}
