/*
 * Holds the form's callbacks, editable states and picker helpers so the lazy form list can be
 * built from them once a LazyListScope is supplied.
 */
package com.bytedance.trae.kmp.home.automation.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState

import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationFormState

/**
 * Hands the captured arguments and the list scope on to [buildFormList].
 */
class FormListContentLambda(
    @JvmField val state: AutomationFormState,
    @JvmField val onNameChange: Function1<*, *>,
    @JvmField val nameState: MutableState<*>,
    @JvmField val onPromptChange: Function1<*, *>,
    @JvmField val onOpenSchedule: Function0<*>,
    @JvmField val onSave: Function0<*>,
    @JvmField val onCancel: Function0<*>,
    @JvmField val onModelChange: Function1<*, *>,
    @JvmField val onWorkspaceChange: Function1<*, *>,
    @JvmField val expandedState: MutableState<*>,
    @JvmField val scheduleState: MutableState<*>,
    @JvmField val modelState: MutableState<*>,
    @JvmField val pickerAnimation: AutomationPickerAnimation,
    @JvmField val expandedPicker: AutomationExpandedPicker,
    @JvmField val workspaceState: MutableState<*>,
) : Function1<Any?, Any?> {

    /**
     * Only the scope comes from the caller; all other arguments are the values captured at
     * construction, so the MutableState holders are shared with whoever created this object and
     * the list reads their current values. A non-LazyListScope argument throws ClassCastException.
     */
    override fun invoke(p1: Any?): Any? =
        buildFormList(
            state, onNameChange, nameState, onPromptChange, onOpenSchedule, onSave, onCancel, onModelChange,
            onWorkspaceChange, expandedState, scheduleState, modelState, pickerAnimation, expandedPicker,
            workspaceState, p1 as LazyListScope,
        )
}
