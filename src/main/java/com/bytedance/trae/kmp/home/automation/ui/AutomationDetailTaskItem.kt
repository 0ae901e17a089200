/*
 * Renders the task card in the automation detail list, turning the card's toggle and edit gestures
 * into a Toggle action and an edit request for the task's id.
 */
package com.bytedance.trae.kmp.home.automation.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationDetailAction
import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationDetailState

internal class AutomationDetailTaskItem(
    private val state: AutomationDetailState,
    private val onAction: (AutomationDetailAction) -> Unit,
    private val onOpenEdit: (String) -> Unit,
) {

    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        Box(modifier = Modifier.fillMaxWidth().padding(bottom = 4.dp)) {
            // Remembered per onAction, so the card keeps the same toggle callback across
            // recompositions while the action sink is unchanged.
            val onToggle = remember(onAction) {
                { enabled: Boolean -> onAction(AutomationDetailAction.Toggle(enabled)) }
            }
            // Keyed on state as well, so the edit callback is rebuilt whenever a different state
            // object is supplied.
            val onEdit = remember(onOpenEdit, state) {
                { onOpenEdit(state.task.id) }
            }
            AutomationDetailTaskCard(state, onToggle, onEdit)
        }
    }
}
