/*
 * Guards fragment commits and host UI actions. showSafely shows the dialog only when
 * canCommitSafely passes and no fragment already holds the tag, and it returns whether show was
 * called.
 */
package com.bytedance.trae.kmp.ui.container

import android.os.Looper
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle

fun DialogFragment.showSafely(fragmentManager: FragmentManager, tag: String): Boolean {
    if (!fragmentManager.canCommitSafely() || fragmentManager.findFragmentByTag(tag) != null) {
        return false
    }
    show(fragmentManager, tag)
    return true
}

/**
 * A commit needs the main thread, a manager that is not destroyed and state that is not yet saved,
 * since committing after state is saved throws.
 */
fun FragmentManager.canCommitSafely(): Boolean {
    return Looper.myLooper() == Looper.getMainLooper() &&
            !isDestroyed &&
            !isStateSaved
}

fun Fragment.canPerformHostUiAction(): Boolean {
    // viewLifecycleOwner throws when the fragment has no view, so that case counts as false.
    return isAdded && !isHidden &&
            runCatching { viewLifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) }.getOrDefault(false)
}
