/*
 * Inspects an activity's window to tell whether the status bar and the navigation bar are
 * currently shown. Both checks keep no state and read only window flags, decor-view children and
 * system UI visibility at the moment of the call.
 */
package com.bytedance.sdk.open.aweme.lynx_auth

import android.app.Activity
import android.content.res.Resources
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager

internal object WindowUtil {

    /**
     * A null activity or window counts as hidden; otherwise the status bar is taken as visible
     * unless FLAG_FULLSCREEN is set.
     */
    fun isStatusBarVisible(activity: Activity?): Boolean {
        if (activity == null) {
            return false
        }
        val window = activity.window
        if (window == null) {
            return false
        }
        return (window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0
    }

    /**
     * Works in two stages: it first finds a visible decor child whose resource entry name is
     * navigationBarBackground, then checks the hide-navigation flag. Example: if such a child is
     * found but the flags include SYSTEM_UI_FLAG_HIDE_NAVIGATION, the result is false.
     */
    fun isNavBarVisible(window: Window, activity: Activity): Boolean {
        val decorView = window.decorView as ViewGroup

        val count = decorView.childCount
        var hasNavigationBar = false
        for (i in 0 until count) {
            val child = decorView.getChildAt(i)
            val id = child.id
            if (id != View.NO_ID) {
                // Ids that cannot be resolved in this activity's resources are treated as
                // non-matching instead of propagating the exception.
                val resourceEntryName = try {
                    activity.resources.getResourceEntryName(id)
                } catch (e: Resources.NotFoundException) {
                    null
                }
                if ("navigationBarBackground" == resourceEntryName && child.visibility == View.VISIBLE) {
                    hasNavigationBar = true
                    break
                }
            }
        }
        if (hasNavigationBar) {
            val visibility = decorView.systemUiVisibility
            val isHidingNavigation = (visibility and View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0
            return !isHidingNavigation
        }
        // Without a visible navigation-bar background child, the result is false whatever the
        // system UI flags say.
        return false
    }
}
