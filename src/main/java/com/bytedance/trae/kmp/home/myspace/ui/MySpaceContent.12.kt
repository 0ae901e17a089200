package com.bytedance.trae.kmp.home.myspace.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.bytedance.kmp.image.options.ImageScaleType
import com.bytedance.trae.home.generated.resources.Res
import com.bytedance.trae.home.generated.resources.cmp_ic_my_space_lark_doc
import com.bytedance.trae.kmp.artifacts.artifact.ArtifactImage
import com.bytedance.trae.kmp.artifacts.artifact.ArtifactImageDecodeSize
import com.bytedance.trae.kmp.artifacts.artifact.ArtifactImageUiState
import com.bytedance.trae.kmp.artifacts.artifact.ArtifactPrepareRequest
import com.bytedance.trae.kmp.home.myspace.data.MySpaceArtifact
import com.bytedance.trae.kmp.home.myspace.viewmodel.MySpaceAction
import com.bytedance.trae.kmp.ui.generated.resources.trae_common_video_play
import com.bytedance.trae.kmp.ui.interaction.KmpClickHandler
import com.bytedance.trae.kmp.ui.theme.TraeTheme
import org.jetbrains.compose.resources.painterResource
import com.bytedance.trae.kmp.ui.generated.resources.Res as UiRes

@Composable
private fun GridArtifact(
    modifier: Modifier,
    artifact: MySpaceArtifact,
    showVideoPlay: Boolean,
    videoPlayIcon: Painter?,
    thumbnailState: ArtifactImageUiState?,
    thumbnailRequest: ArtifactPrepareRequest?,
    thumbnailDecodeSize: ArtifactImageDecodeSize,
    onThumbnailRequest: (String, ArtifactPrepareRequest) -> Unit,
    onThumbnailExit: (String, ArtifactPrepareRequest) -> Unit,
    onThumbnailClick: (String, ArtifactPrepareRequest) -> Unit,
    onAction: (MySpaceAction) -> Unit,
) {
    // Remembered so the same handler instance persists across recompositions of this cell.
    val artifactClickHandler = remember { KmpClickHandler() }
    // Keyed by artifact id, so a recycled cell showing another artifact starts false again. It
    // survives saved-state restore and is never reset to false for the same id, not even after
    // onExit.
    var thumbnailReady by rememberSaveable(artifact.id) { mutableStateOf(false) }
    Box(
        modifier = modifier
            .clickable(
                enabled = !artifact.isFeishuDocument(),
                indication = null,
                interactionSource = remember { MutableInteractionSource() },
            ) {
                artifactClickHandler.tryHandle {
                    onAction(MySpaceAction.OpenPreview(artifact.id))
                }
            },
    ) {
        MySpaceThumbnail(
            artifact = artifact,
            state = thumbnailState,
            onRequest = { id, request ->
                // Mark the thumbnail as requested before forwarding.
                thumbnailReady = true
                onThumbnailRequest(id, request)
            },
            onExit = onThumbnailExit,
            onClick = onThumbnailClick,
            request = thumbnailRequest,
            size = thumbnailDecodeSize,
        )
        // The overlay appears only after a thumbnail request has fired. Feishu documents and cells
        // with a null request never set the flag, so they never show it.
        if (showVideoPlay && thumbnailReady) {
            MySpaceVideoPlayOverlay(
                testTagSuffix = artifact.id,
                icon = videoPlayIcon,
            )
        }
    }
}

@Composable
private fun BoxScope.MySpaceVideoPlayOverlay(
    testTagSuffix: String,
    icon: Painter?,
) {
    Box(
        modifier = Modifier
            .align(Alignment.Center)
            .size(MySpaceVideoPlayButtonSize)
            .clip(RoundedCornerShape(MySpaceVideoPlayButtonSize / 2))
            .background(TraeTheme.colors.specialBlack.copy(alpha = 0.5f))
            .padding(8.dp)
            .testTag("cmp_my_space_video_play_$testTagSuffix"),
        contentAlignment = Alignment.Center,
    ) {
        // Falls back to the shared play icon when no custom painter is given.
        Image(
            painter = icon ?: painterResource(UiRes.drawable.trae_common_video_play),
            contentDescription = null,
            modifier = Modifier.size(MySpaceVideoPlayIconSize),
            colorFilter = ColorFilter.tint(TraeTheme.colors.specialWhite),
        )
    }
}

@Composable
private fun MySpaceThumbnail(
    artifact: MySpaceArtifact,
    state: ArtifactImageUiState?,
    onRequest: (String, ArtifactPrepareRequest) -> Unit,
    onExit: (String, ArtifactPrepareRequest) -> Unit,
    onClick: (String, ArtifactPrepareRequest) -> Unit,
    request: ArtifactPrepareRequest?,
    size: ArtifactImageDecodeSize,
) {
    // Feishu documents never issue a thumbnail request. The outer Box also disables clicks for
    // them, so they neither load nor open a preview.
    if (artifact.isFeishuDocument()) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(TraeTheme.colors.bgBgBaseSecondary),
            contentAlignment = Alignment.Center,
        ) {
            val messageResource = artifactFeishuIssueMessage(artifact)
            // A null message means there is nothing to report, so only the document icon is drawn
            // and not the failed state.
            if (messageResource == null) {
                Image(
                    painter = painterResource(Res.drawable.cmp_ic_my_space_lark_doc),
                    contentDescription = null,
                    modifier = Modifier.size(36.dp),
                )
            } else {
                ArtifactImage(
                    artifactImageState = ArtifactImageUiState.Failed,
                    thumbnailRes = Res.drawable.cmp_ic_my_space_lark_doc,
                    failedText = messageResource,
                    failedBgColorFilter = feishuDisabledColorFilter(),
                )
            }
        }
        return
    }
    // With no request yet, only a loading placeholder is drawn and no effect is registered. The
    // play overlay therefore stays hidden.
    if (request == null) {
        ArtifactImage(
            artifactImageState = ArtifactImageUiState.Loading,
            modifier = Modifier.fillMaxSize(),
            scaleType = ImageScaleType.CENTER_CROP,
        )
        return
    }
    // Request the thumbnail while visible and release it when leaving composition.
    DisposableEffect(artifact.id, request) {
        onRequest(artifact.id, request)
        onDispose {
            onExit(artifact.id, request)
        }
    }
    ArtifactImage(
        artifactImageState = state ?: ArtifactImageUiState.Loading,
        modifier = Modifier.fillMaxSize(),
        scaleType = ImageScaleType.CENTER_CROP,
        decodeSize = size,
        onClick = { onClick(artifact.id, request) },
    )
}
