package com.bytedance.trae.kmp.home.myspace.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.bytedance.trae.home.generated.resources.Res
import com.bytedance.trae.home.generated.resources.cmp_ic_my_space_artifact_grid
import com.bytedance.trae.home.generated.resources.cmp_ic_my_space_html
import com.bytedance.trae.home.generated.resources.cmp_ic_my_space_image
import com.bytedance.trae.home.generated.resources.cmp_ic_my_space_lark_doc
import com.bytedance.trae.home.generated.resources.cmp_ic_my_space_more
import com.bytedance.trae.home.generated.resources.cmp_ic_my_space_pinned
import com.bytedance.trae.home.generated.resources.cmp_ic_my_space_video
import com.bytedance.trae.kmp.home.myspace.viewmodel.MySpaceAction
import com.bytedance.trae.kmp.home.myspace.viewmodel.MySpaceTab
import com.bytedance.trae.kmp.host.KmpHostEnvironment
import com.bytedance.trae.kmp.ui.generated.resources.trae_common_video_play
import com.bytedance.trae.kmp.ui.interaction.KmpClickHandler
import com.bytedance.trae.kmp.ui.theme.TraeTheme
import java.util.Locale
import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.painterResource
import com.bytedance.trae.kmp.ui.generated.resources.Res as UiRes

/**
 * Pill-shaped tab chip. Selection swaps the background, icon tint and text colours, and is exposed
 * through semantics because the click shows no ripple.
 */
@Composable
private fun MySpaceTabItem(
    tab: MySpaceTab,
    label: String,
    icon: DrawableResource,
    selected: Boolean,
    onAction: (MySpaceAction) -> Unit,
) {
    // Remembered so the tap guard's state survives recomposition; a new handler each time would
    // drop it.
    val itemInteractionHandler = remember { KmpClickHandler() }
    // With a 42dp minimum height, a 21dp corner radius makes a full pill. The selected chip gets
    // 2dp more end padding. The test tag lowercases with Locale.ROOT so it stays the same under
    // any device locale.
    Row(
        modifier = Modifier
            .heightIn(min = 42.dp)
            .clip(RoundedCornerShape(21.dp))
            .background(if (selected) TraeTheme.colors.bgBgInvert else TraeTheme.colors.bgBgOverlayL1)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
            ) {
                // Guards against repeated taps before the tab switch is dispatched
                itemInteractionHandler.tryHandle {
                    onAction(MySpaceAction.SelectTab(tab = tab))
                }
            }
            .padding(start = 12.dp, end = if (selected) 14.dp else 12.dp)
            .testTag("cmp_my_space_tab_${tab.name.lowercase(Locale.ROOT)}")
            .semantics { this.selected = selected },
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Decorative only; the label next to it carries the accessible text.
        Image(
            painter = painterResource(icon),
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            colorFilter = ColorFilter.tint(
                if (selected) TraeTheme.colors.iconIconOnaccent else TraeTheme.colors.iconIconSecondary,
            ),
        )
        Text(
            text = label,
            color = if (selected) TraeTheme.colors.textTextOnaccent else TraeTheme.colors.textTextSecondary,
            style = TraeTheme.typography.bodySm,
        )
    }
}

@Composable
private fun BlankTab(tab: MySpaceTab) {
    // Empty placeholder that fills the tab area, tagged per tab so tests can find it.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .testTag("cmp_my_space_blank_${tab.name.lowercase(Locale.ROOT)}"),
    )
}

/**
 * Builds the painter set for the artifact grid; every field is null unless the host is Android.
 */
@Composable
private fun rememberMySpaceGridPainters(): MySpaceGridPainters {
    // Icons are only loaded on Android; other hosts get null painters
    val androidDesign = KmpHostEnvironment.isAndroid
    // painterResource is composable, so painters are resolved here rather than inside remember,
    // whose calculation lambda cannot call composables.
    val gridIcon = if (androidDesign) painterResource(Res.drawable.cmp_ic_my_space_artifact_grid) else null
    val htmlIcon = if (androidDesign) painterResource(Res.drawable.cmp_ic_my_space_html) else null
    val imageIcon = if (androidDesign) painterResource(Res.drawable.cmp_ic_my_space_image) else null
    val docIcon = if (androidDesign) painterResource(Res.drawable.cmp_ic_my_space_lark_doc) else null
    val moreIcon = if (androidDesign) painterResource(Res.drawable.cmp_ic_my_space_more) else null
    val statsIcon = if (androidDesign) painterResource(Res.drawable.cmp_ic_my_space_pinned) else null
    val videoIcon = if (androidDesign) painterResource(Res.drawable.cmp_ic_my_space_video) else null
    val playIcon = if (androidDesign) painterResource(UiRes.drawable.trae_common_video_play) else null
    // Keyed on every painter so the holder is rebuilt only when one of them changes. On
    // non-Android hosts all keys stay null and the holder is built once.
    return remember(
        gridIcon,
        htmlIcon,
        imageIcon,
        docIcon,
        moreIcon,
        statsIcon,
        videoIcon,
        playIcon,
    ) {
        MySpaceGridPainters(
            gridIcon = gridIcon,
            htmlIcon = htmlIcon,
            imageIcon = imageIcon,
            docIcon = docIcon,
            moreIcon = moreIcon,
            statsIcon = statsIcon,
            videoIcon = videoIcon,
            playIcon = playIcon,
        )
    }
}
