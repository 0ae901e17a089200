package com.bytedance.trae.kmp.home.myspace.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.testTag
import com.bytedance.trae.home.generated.resources.Res
import com.bytedance.trae.home.generated.resources.cmp_ic_my_space_more
import com.bytedance.trae.kmp.home.myspace.data.MySpaceArtifact
import com.bytedance.trae.kmp.home.myspace.data.MySpaceFeishuStatus
import com.bytedance.trae.kmp.home.myspace.viewmodel.MySpaceAction
import com.bytedance.trae.kmp.ui.interaction.KmpClickHandler
import com.bytedance.trae.kmp.ui.theme.TraeTheme
import org.jetbrains.compose.resources.painterResource

@Composable
private fun artifactStatusTextColor(artifact: MySpaceArtifact): Color =
    when (artifact.feishuStatus) {
        MySpaceFeishuStatus.NoPermission -> TraeTheme.colors.statusWarningDefault
        MySpaceFeishuStatus.NotFoundOrInvalid -> TraeTheme.colors.statusErrorDefault
        else -> TraeTheme.colors.textTextTertiary
    }

@Composable
private fun MoreButton(
    artifact: MySpaceArtifact,
    handler: KmpClickHandler,
    onAction: (MySpaceAction) -> Unit,
    icon: Painter? = null,
) {
    // Keyed on artifact.id so a reused slot drops the old artifact's anchor. The value stays 0f
    // until the first layout pass reports a position.
    var centerX by remember(artifact.id) { mutableStateOf(0f) }
    var centerY by remember(artifact.id) { mutableStateOf(0f) }
    // The title makes the test tag unique for each artifact row.
    val artifactTitle = artifactDisplayTitle(artifact)

    Box(
        modifier = Modifier
            .size(MySpaceArtifactMoreIconSize)
            // Track the button's center in root coordinates to anchor the more menu.
            .onGloballyPositioned { coords ->
                val r = coords.positionInRoot()
                // The anchor is the center, not the top-left corner. For example, x = 100 and
                // width = 40 give centerX = 120.
                centerX = r.x + coords.size.width / 2f
                centerY = r.y + coords.size.height / 2f
            }
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                onClick = remember(onAction, handler, artifact) {
                    {
                        handler.tryHandle {
                            // centerX and centerY are read when the click fires, so the menu gets
                            // the latest measured position even though this lambda is only rebuilt
                            // when onAction, handler or artifact change.
                            onAction(
                                MySpaceAction.OpenMore(
                                    artifactId = artifact.id,
                                    anchorCenterX = centerX,
                                    anchorCenterY = centerY,
                                ),
                            )
                        }
                    }
                },
            )
            .testTag("cmp_my_space_more_$artifactTitle"),
        contentAlignment = Alignment.Center,
    ) {
        // The default icon is used only when icon is null. The tint applies to a caller-supplied
        // painter as well.
        Image(
            painter = icon ?: painterResource(Res.drawable.cmp_ic_my_space_more),
            contentDescription = null,
            modifier = Modifier.size(MySpaceArtifactMoreIconSize),
            colorFilter = ColorFilter.tint(
                color = TraeTheme.colors.iconIconDefault,
            ),
        )
    }
}
