/*
 * Renders the automation history heading as a lazy list item and, every time it is positioned,
 * writes its bottom edge into refreshIndicatorTop so a refresh indicator can be placed there. The
 * offset is taken from root coordinates, minus the pixel value held in detailRootTop, then
 * converted to dp with the given density.
 */
package com.bytedance.trae.kmp.home.automation.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.bytedance.trae.home.generated.resources.Res
import com.bytedance.trae.home.generated.resources.cmp_automation_history_title
import com.bytedance.trae.kmp.ui.resources.kmpStringResource
import com.bytedance.trae.kmp.ui.theme.TraeTheme

@Composable
internal fun LazyItemScope.AutomationDetailHistoryTitle(
    detailRootTop: MutableState<Float>,
    refreshIndicatorTop: MutableState<Dp>,
    density: Density,
) {
    val historyTitle = kmpStringResource(Res.string.cmp_automation_history_title)
    // For example, a title at root y 500px with height 40px under a root top of 100px gives 440px,
    // which at density 2 becomes 220dp.
    Text(
        text = historyTitle,
        modifier = Modifier
            .padding(horizontal = 4.dp)
            .onGloballyPositioned { coordinates ->
                // Bottom edge of the title, relative to the detail root
                refreshIndicatorTop.value = with(density) {
                    (coordinates.positionInRoot().y - detailRootTop.value + coordinates.size.height).toDp()
                }
            }
            .testTag("cmp_automation_detail_history"),
        color = TraeTheme.colors.textTextTertiary,
        style = TraeTheme.typography.footnote,
    )
}
