/*
 * Binds a task's id into a more-menu callback, so a click supplies only its offset and onMore
 * receives both.
 */
package com.bytedance.trae.kmp.home.automation.ui

import androidx.compose.ui.geometry.Offset
import com.bytedance.trae.kmp.home.automation.viewmodel.AutomationTaskUiItem

internal class AutomationTaskMoreClick(
    private val onMore: (String, Offset) -> Unit,
    private val task: AutomationTaskUiItem,
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        onMore(task.id, offset)
    }
}
