/*
 * Supplies a composable, called as an invoke operator inside a lazy list item, that emits a spacer
 * 1 dp tall.
 */
package com.bytedance.trae.kmp.home.automation.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

private object AutomationContentItemSpacer {
    @Composable
    operator fun LazyItemScope.invoke() {
        // Only the height is fixed, and fillMaxWidth makes the width follow the item's incoming
        // width constraint.
        Spacer(modifier = Modifier.fillMaxWidth().height(1.dp))
    }
}
