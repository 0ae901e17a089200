/*
 * Shows the recent-phone-history popup anchored to a view after that view's next layout pass.
 */
package com.bytedance.trae.login.fragment

import android.view.View
import com.bytedance.trae.login.databinding.TraeFragmentMainlandLoginBinding

internal class RecentPhoneHistoryLayoutListener(
    private val binding: TraeFragmentMainlandLoginBinding,
    private val fragment: MainlandLoginFragment,
) : View.OnLayoutChangeListener {

    override fun onLayoutChange(
        view: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int,
    ) {
        // Unregistering first makes this a one-shot listener, so later layouts do not reopen the
        // popup.
        view.removeOnLayoutChangeListener(this)
        // Skips showing when the fragment's root is no longer attached to a window.
        if (!binding.root.isAttachedToWindow) return
        fragment.recentPhoneHistoryPopup?.show(view)
    }
}
