/*
 * Wraps the login fragment's keyboard-avoidance update in a Runnable, so each run re-applies it to
 * the binding captured at construction.
 */
package com.bytedance.trae.login.fragment

import android.view.View
import com.bytedance.trae.login.databinding.TraeFragmentMainlandLoginBinding

internal class KeyboardAvoidanceRunnable(
    private val view: View,
    private val fragment: MainlandLoginFragment,
    private val binding: TraeFragmentMainlandLoginBinding,
) : Runnable {

    override fun run() {
        fragment.updateKeyboardAvoidance(binding)
    }
}
