package com.bytedance.trae.kmp.home.automation.ui

import androidx.compose.runtime.DisposableEffectResult

import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationHostController

/**
 * Unbinds the host controller's detail handlers when the effect is disposed.
 */
class AutomationDetailHandlersDisposable(
    private val hostController: AutomationHostController?,
) : DisposableEffectResult {

    /**
     * With no controller, dispose does nothing.
     */
    override fun dispose() {
        val controller = hostController
        if (controller != null) {
            controller.unbindDetailHandlers()
        }
    }
}
