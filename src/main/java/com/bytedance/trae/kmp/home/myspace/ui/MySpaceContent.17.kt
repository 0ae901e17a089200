package com.bytedance.trae.kmp.home.myspace.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.bytedance.trae.home.generated.resources.Res
import com.bytedance.trae.home.generated.resources.cmp_ic_my_space_link
import com.bytedance.trae.home.generated.resources.cmp_ic_my_space_new_chat
import com.bytedance.trae.home.generated.resources.cmp_ic_my_space_open_task
import com.bytedance.trae.home.generated.resources.cmp_ic_my_space_pin
import com.bytedance.trae.home.generated.resources.cmp_ic_my_space_share
import com.bytedance.trae.home.generated.resources.cmp_my_space_copy_link
import com.bytedance.trae.home.generated.resources.cmp_my_space_open_in_task
import com.bytedance.trae.home.generated.resources.cmp_my_space_pin
import com.bytedance.trae.home.generated.resources.cmp_my_space_share
import com.bytedance.trae.home.generated.resources.cmp_my_space_start_new_chat
import com.bytedance.trae.home.generated.resources.cmp_my_space_unpin
import com.bytedance.trae.kmp.home.myspace.data.MySpaceArtifact
import com.bytedance.trae.kmp.home.myspace.viewmodel.MySpaceAction
import com.bytedance.trae.kmp.home.myspace.viewmodel.MySpaceMenuState
import com.bytedance.trae.kmp.ui.components.TraeContextMenuItem
import com.bytedance.trae.kmp.ui.components.TraeContextMenuPopup
import com.bytedance.trae.kmp.ui.components.TraeContextMenuPosition
import com.bytedance.trae.kmp.ui.interaction.KmpClickHandler
import com.bytedance.trae.kmp.ui.resources.kmpStringResource

/**
 * Builds the per-artifact "more" menu. Feishu documents get copy link and start new chat. Other
 * artifacts get an optional share entry and open in task. Pin comes first, and only when showPin
 * is true.
 */
@Composable
private fun MySpaceMoreMenu(
    state: MySpaceMenuState,
    artifact: MySpaceArtifact,
    showPin: Boolean,
    canShare: Boolean,
    offset: Offset,
    onAction: (MySpaceAction) -> Unit,
) {
    // One click handler per menu entry, recreated when the artifact changes.
    val pinClickHandler = remember(artifact.id) {
        KmpClickHandler()
    }

    val shareClickHandler = remember(artifact.id) {
        KmpClickHandler()
    }

    val openClickHandler = remember(artifact.id) {
        KmpClickHandler()
    }

    val copyClickHandler = remember(artifact.id) {
        KmpClickHandler()
    }

    val startChatClickHandler = remember(artifact.id) {
        KmpClickHandler()
    }

    val pinLabel = if (artifact.isPinned) {
        kmpStringResource(Res.string.cmp_my_space_unpin)
    } else {
        kmpStringResource(Res.string.cmp_my_space_pin)
    }

    // Each item id joins an action prefix with the artifact id, so ids stay unique within one menu
    // and differ between artifacts.
    val items = buildList<TraeContextMenuItem> {
        if (showPin) {
            add(
                TraeContextMenuItem(
                    id = "pin_${artifact.id}",
                    label = pinLabel,
                    onClick = {
                        pinClickHandler.tryHandle {
                            // isPinned is read from the same artifact that chose the label, so the
                            // action sent always matches the label shown: Unpin when the artifact
                            // is pinned, Pin otherwise.
                            onAction(
                                if (artifact.isPinned) {
                                    MySpaceAction.Unpin(artifact.id)
                                } else {
                                    MySpaceAction.Pin(artifact.id)
                                },
                            )
                        }
                    },
                    icon = Res.drawable.cmp_ic_my_space_pin,
                ),
            )
        }

        // This branch excludes the one below: Feishu documents never offer share or open in task,
        // whatever canShare or isHtmlArtifact say.
        if (artifact.isFeishuDocument) {
            add(
                TraeContextMenuItem(
                    id = "copy_${artifact.id}",
                    label = kmpStringResource(Res.string.cmp_my_space_copy_link),
                    onClick = {
                        copyClickHandler.tryHandle {
                            onAction(MySpaceAction.CopyLink(artifact.id))
                        }
                    },
                    icon = Res.drawable.cmp_ic_my_space_link,
                ),
            )
            add(
                TraeContextMenuItem(
                    id = "start_${artifact.id}",
                    label = kmpStringResource(Res.string.cmp_my_space_start_new_chat),
                    onClick = {
                        startChatClickHandler.tryHandle {
                            onAction(MySpaceAction.StartNewChatWithDocument(artifact.id))
                        }
                    },
                    icon = Res.drawable.cmp_ic_my_space_new_chat,
                ),
            )
        } else {
            // Share needs both an HTML artifact and canShare; if either is false, the menu holds
            // only pin (if shown) and open in task.
            if (artifact.isHtmlArtifact && canShare) {
                add(
                    TraeContextMenuItem(
                        id = "share_${artifact.id}",
                        label = kmpStringResource(Res.string.cmp_my_space_share),
                        onClick = {
                            shareClickHandler.tryHandle {
                                onAction(MySpaceAction.Share(artifact.id))
                            }
                        },
                        icon = Res.drawable.cmp_ic_my_space_share,
                    ),
                )
            }

            add(
                TraeContextMenuItem(
                    id = "open_${artifact.id}",
                    label = kmpStringResource(Res.string.cmp_my_space_open_in_task),
                    onClick = {
                        openClickHandler.tryHandle {
                            onAction(MySpaceAction.OpenInTask(artifact.id))
                        }
                    },
                    icon = Res.drawable.cmp_ic_my_space_open_task,
                ),
            )
        }
    }

    // The menu anchor is shifted by the given offset.
    val anchorX = state.anchorX - offset.x
    val anchorY = state.anchorY - offset.y

    // For example, anchor (300, 120) with offset (40, 20) places the menu at (260, 100).
    val position =
        TraeContextMenuPosition.Anchored(
            anchorX,
            anchorY,
            MySpaceMoreMenuHorizontalMargin,
        )

    // The Feishu layout, with its two fixed entries, uses the wider 220 dp; all other layouts use
    // 193 dp.
    val menuWidth = if (artifact.isFeishuDocument) {
        220.dp
    } else {
        193.dp
    }

    val menuHeight = 48.dp

    // Keyed on onAction so the dismiss lambda keeps the same identity across recompositions until
    // the callback itself changes.
    val onDismiss = remember(onAction) {
        {
            onAction(MySpaceAction.CloseMore)
        }
    }

    TraeContextMenuPopup(
        items = items,
        position = position,
        onDismiss = onDismiss,
        modifier = Modifier.testTag("cmp_my_space_more_menu"),
        menuWidth = menuWidth,
        menuHeight = menuHeight,
        isCompact = false,
        paddingStart = 8.dp,
        paddingEnd = 8.dp,
    )
}
