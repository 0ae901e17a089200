/*
 * Captures every argument of the form content call so that content can be restarted later with
 * identical inputs.
 */
package com.bytedance.trae.kmp.home.automation.ui

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationFormState

/**
 * Hands the captured arguments, the composer and the change flags on to [restartFormContent].
 */
class FormContentRestartLambda(
    @JvmField val state: AutomationFormState,
    @JvmField val onNameChange: Function1<*, *>,
    @JvmField val onPromptChange: Function1<*, *>,
    @JvmField val onOpenSchedule: Function0<*>,
    @JvmField val onScheduleChange: Function3<*, *, *, *>,
    @JvmField val onSave: Function0<*>,
    @JvmField val onCancel: Function0<*>,
    @JvmField val onModelChange: Function1<*, *>,
    @JvmField val onWorkspaceChange: Function1<*, *>,
    @JvmField val bottomInset: Float,
    @JvmField val modifier: Modifier,
    @JvmField val changed: Int,
    @JvmField val changed1: Int,
    @JvmField val defaults: Int,
) : Function2<Any?, Any?, Any?> {

    /**
     * p1 and p2 are cast to Composer and Int, so other types throw ClassCastException; changed,
     * changed1 and defaults are forwarded exactly as captured, alongside the new p2.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? =
        restartFormContent(
            state, onNameChange, onPromptChange, onOpenSchedule, onScheduleChange, onSave, onCancel,
            onModelChange, onWorkspaceChange, bottomInset, modifier, changed, changed1, defaults,
            p1 as Composer, p2 as Int,
        )
}
