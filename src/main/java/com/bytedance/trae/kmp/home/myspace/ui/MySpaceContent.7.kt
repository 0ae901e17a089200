package com.bytedance.trae.kmp.home.myspace.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.bytedance.trae.home.generated.resources.Res
import com.bytedance.trae.home.generated.resources.cmp_ic_my_space_cloud
import com.bytedance.trae.home.generated.resources.cmp_ic_my_space_lark
import com.bytedance.trae.home.generated.resources.cmp_my_space_cloud
import com.bytedance.trae.kmp.home.myspace.viewmodel.MySpaceAction
import com.bytedance.trae.kmp.home.myspace.viewmodel.MySpaceTab
import com.bytedance.trae.kmp.ui.interaction.KmpClickHandler
import com.bytedance.trae.kmp.ui.resources.kmpStringResource
import com.bytedance.trae.kmp.ui.theme.TraeTheme

// Click handler of the Lark authorization prompt: asks for Lark authorization once the handler lets the click through.
private fun mySpaceLarkAuthorizationPromptLambda(
    handler: KmpClickHandler,
    onAction: (MySpaceAction) -> Unit
) {
    handler.tryHandle {
        onAction(MySpaceAction.RequestLarkAuthorization)
    }
}

@Composable
private fun LarkAuthIconBox(
    content: @Composable () -> Unit
) {
    Box(
        modifier = Modifier
            .size(MySpaceLarkAuthIconSize)
            .clip(RoundedCornerShape(MySpaceLarkAuthIconRadius))
            .background(TraeTheme.colors.bgBgBaseDefault)
            .border(
                width = MySpaceLarkAuthIconBorderWidth,
                color = TraeTheme.colors.bgBgOverlayL1,
                shape = RoundedCornerShape(MySpaceLarkAuthIconRadius)
            ),
        contentAlignment = Alignment.Center
    ) {
        content()
    }
}

/**
 * Shows one item per known tab that is in tabs. If selectedTab is not among them, no item is
 * marked selected.
 */
@Composable
private fun MySpaceTabs(
    tabs: List<MySpaceTab>,
    selectedTab: MySpaceTab,
    larkLabel: String,
    onAction: (MySpaceAction) -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Items always appear in a fixed order, Cloud then Lark, whatever order tabs has. A
        // duplicate entry still gives one item, and an empty list leaves the row empty.
        if (MySpaceTab.Cloud in tabs) {
            MySpaceTabItem(
                tab = MySpaceTab.Cloud,
                label = kmpStringResource(Res.string.cmp_my_space_cloud),
                resource = Res.drawable.cmp_ic_my_space_cloud,
                selected = selectedTab == MySpaceTab.Cloud,
                onAction = onAction
            )
        }
        if (MySpaceTab.Lark in tabs) {
            MySpaceTabItem(
                tab = MySpaceTab.Lark,
                label = larkLabel,
                resource = Res.drawable.cmp_ic_my_space_lark,
                selected = selectedTab == MySpaceTab.Lark,
                onAction = onAction
            )
        }
    }
}
