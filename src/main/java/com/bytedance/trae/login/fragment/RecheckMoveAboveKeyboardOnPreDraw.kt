/*
 * When run, lifts the login content above the keyboard. It does so only if the fragment still
 * holds this exact binding and the keyboard is visible, so a callback for a replaced view does
 * nothing.
 */
package com.bytedance.trae.login.fragment

import android.view.View
import com.bytedance.trae.login.databinding.TraeFragmentMainlandLoginBinding

private class RecheckMoveAboveKeyboardOnPreDraw(
    private val view: View,
    private val fragment: MainlandLoginFragment,
    private val binding: TraeFragmentMainlandLoginBinding,
) : Runnable {
    override fun run() {
        if (fragment.binding === binding &&
            fragment.isKeyboardVisible(binding.root)
        ) {
            fragment.moveLoginContentAboveKeyboard(binding)
        }
    }
}
