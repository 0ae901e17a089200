/*
 * Renders the read-only Repeat row of the automation form. It shows the current repeat type's text
 * and sends ToggleRepeatMenu through onAction on click. It also records where the row sits so a
 * menu can be placed there. That position leaves through repeatAnchor, measured against
 * contentRoot, and the caller owns both MutableState values.
 */
package com.bytedance.trae.kmp.home.automation.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.geometry.Offset
import com.bytedance.trae.home.generated.resources.Res
import com.bytedance.trae.home.generated.resources.cmp_automation_repeat
import com.bytedance.trae.home.generated.resources.cmp_ic_setting_selector_arrows
import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationFormAction
import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationFormState
import com.bytedance.trae.kmp.ui.resources.kmpStringResource

internal class AutomationRepeatRow(
    private val state: AutomationFormState,
    private val onAction: (AutomationFormAction) -> Unit,
    private val contentRoot: MutableState<Offset>,
    private val repeatAnchor: MutableState<Offset>,
) {
    @Composable
    fun Content() {
        // onPositioned is remembered without keys, so the first repeatAnchor and contentRoot
        // handles stay captured, while contentRoot's value is read at callback time. For example,
        // a row at (40, 300) with a root at (0, 100) stores (40, 200).
        ReadOnlyFormRow(
            label = kmpStringResource(Res.string.cmp_automation_repeat),
            value = state.repeatType.repeatTypeText(),
            tag = "cmp_automation_form_repeat",
            onClick = remember(onAction) {
                {
                    onAction(AutomationFormAction.ToggleRepeatMenu)
                }
            },
            trailingIcon = Res.drawable.cmp_ic_setting_selector_arrows,
            onPositioned = remember {
                { offset ->
                    // Anchor is stored relative to the content root
                    repeatAnchor.value = offset - contentRoot.value
                }
            },
            showDivider = false,
        )
    }
}
