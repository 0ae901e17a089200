/*
 * Finds the Activity that shared code should act on, and the ViewGroup a toast should be attached
 * to. currentActivity prefers the resumed activity tracked by AppHost and falls back to its
 * current activity. currentToastContainer first searches the fragment tree for a showing, resumed
 * dialog and uses that dialog's content view. If it finds none, it uses the activity's own content
 * view.
 */
package com.bytedance.trae.kmp

import android.app.Activity
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import com.bytedance.trae.common.apphost.AppHost

internal object AndroidKmpActivityProvider {
    fun currentActivity(): Activity? {
        return AppHost.activityStackManager.resumActivity
            ?: AppHost.activityStackManager.currentActivity
    }

    fun currentFragmentActivity(): FragmentActivity? = currentActivity() as? FragmentActivity

    fun currentToastContainer(activity: Activity): ViewGroup? {
        val fragmentManager = (activity as? FragmentActivity)?.supportFragmentManager
        if (fragmentManager != null) {
            val dialogContent = findTopmostDialogContent(fragmentManager)
            if (dialogContent != null) return dialogContent
        }
        // Reached for activities that are not FragmentActivity or when no dialog qualifies; the
        // result is null if the activity has no content view.
        return activity.findViewById(Window.ID_ANDROID_CONTENT)
    }

    private fun findTopmostDialogContent(thisFragmentManager: FragmentManager): ViewGroup? {
        val fragments = thisFragmentManager.fragments
        // Walks fragments from last to first, so the most recently added dialog wins.
        for (fragment in fragments.asReversed()) {
            if (!fragment.isAdded || fragment.isRemoving || fragment.isDetached) continue

            // Children are searched before the fragment itself, so a dialog nested inside another
            // fragment is preferred over its parent.
            val nestedContent = findTopmostDialogContent(fragment.childFragmentManager)
            if (nestedContent != null) return nestedContent

            val dialogFragment = fragment as? DialogFragment
            // Non-dialog fragments only serve as containers to search through. A dialog counts
            // only when it is resumed, its dialog is showing, and its decor view is attached and
            // shown.
            if (dialogFragment == null || !dialogFragment.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                continue
            }
            val decorView = dialogFragment.dialog?.takeIf { it.isShowing }?.window?.decorView
            val visibleDecorView = decorView?.takeIf { it.isAttachedToWindow && it.isShown } ?: continue
            val content = visibleDecorView.findViewById<ViewGroup?>(Window.ID_ANDROID_CONTENT)
            if (content != null) return content
        }
        return null
    }
}
