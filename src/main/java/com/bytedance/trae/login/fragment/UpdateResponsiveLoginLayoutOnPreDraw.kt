/*
 * When run, updates the responsive login layout. It does so only if the fragment still holds this
 * exact binding and the keyboard is hidden; otherwise it does nothing.
 */
package com.bytedance.trae.login.fragment

import android.view.View
import com.bytedance.trae.login.databinding.TraeFragmentMainlandLoginBinding

private class UpdateResponsiveLoginLayoutOnPreDraw(
    private val view: View,
    private val fragment: MainlandLoginFragment,
    private val binding: TraeFragmentMainlandLoginBinding,
) : Runnable {
    override fun run() {
        if (fragment.binding === binding &&
            !fragment.isKeyboardVisible(binding.root)
        ) {
            fragment.updateResponsiveLoginLayout(binding)
        }
    }
}
