package com.bytedance.trae.kmp.home.myspace.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.bytedance.trae.kmp.artifacts.artifact.ArtifactImageDecodeSize
import com.bytedance.trae.kmp.artifacts.artifact.ArtifactImageUiState
import com.bytedance.trae.kmp.artifacts.artifact.ArtifactPrepareRequest
import com.bytedance.trae.kmp.home.myspace.data.MySpaceArtifact
import com.bytedance.trae.kmp.home.myspace.viewmodel.MySpaceAction
import com.bytedance.trae.kmp.ui.interaction.KmpClickHandler
import com.bytedance.trae.kmp.ui.theme.TraeTheme

// Grid card for one artifact: thumbnail with video and pinned overlays, then icon, title and more button.
@Composable
internal fun GridArtifact(
  artifact: MySpaceArtifact,
  painters: MySpaceGridPainters,
  onAction: (MySpaceAction) -> Unit,
  imageState: ArtifactImageUiState,
  onLoad: (String, ArtifactPrepareRequest) -> Unit,
  onRetry: (String, ArtifactPrepareRequest) -> Unit,
  onPrepare: (String, ArtifactPrepareRequest) -> Unit,
  prepareRequest: ArtifactPrepareRequest,
  decodeSize: ArtifactImageDecodeSize,
  modifier: Modifier = Modifier,
) {
  val cornerRadius = 24.dp
  // Keyed on artifact id so a reused grid slot gets fresh handlers instead of keeping another
  // artifact's.
  val moreClickHandler = remember(artifact.id) { KmpClickHandler() }
  val cardClickHandler = remember(artifact.id) { KmpClickHandler() }
  val title = artifact.artifactDisplayTitle()
  // Keyed on artifact id and prepare request, so the flag resets whenever either changes, allowing
  // one recorded prepare attempt per id/request pair.
  var prepareAttempted by remember(artifact.id, prepareRequest) { mutableStateOf(false) }
  val shouldPrepare = !prepareAttempted && imageState is ArtifactImageUiState.Failed
  // With indication set to null below, a click shows no ripple or press feedback.
  val interactionSource = remember { MutableInteractionSource() }
  // Total height is thumbnail plus details height. Clip comes before background so the fill stays
  // inside the rounded corners.
  val cardModifier = modifier
    .fillMaxWidth()
    .height(MySpaceGridThumbnailHeight + MySpaceGridDetailsHeight)
    .clip(RoundedCornerShape(cornerRadius))
    .background(TraeTheme.colors.bgBgBaseDefault)
    .border(
      width = 1.dp,
      color = TraeTheme.colors.bgBgOverlayL2,
      shape = RoundedCornerShape(cornerRadius),
    )
    .clickable(
      interactionSource = interactionSource,
      indication = null,
      onClick = { handleMySpaceCardClick(cardClickHandler, artifact, onAction) },
    )
    .testTag("cmp_my_space_artifact_$title")

  Box(modifier = cardModifier) {
    Column(modifier = Modifier.fillMaxSize()) {
      // Only the top corners are rounded, matching the card radius, so the image does not cover
      // the outer curve.
      Box(
        modifier = Modifier
          .fillMaxWidth()
          .height(MySpaceGridThumbnailHeight)
          .clip(
            RoundedCornerShape(
              topStart = cornerRadius,
              topEnd = cornerRadius,
            ),
          ),
      ) {
        // The prepare callback sets prepareAttempted before forwarding, so the attempt is recorded
        // even if the caller's prepare fails.
        MySpaceThumbnail(
          artifact = artifact,
          imageState = imageState,
          onLoad = onLoad,
          onRetry = onRetry,
          onPrepare = { id, request ->
            prepareAttempted = true
            onPrepare(id, request)
          },
          prepareRequest = prepareRequest,
          decodeSize = decodeSize,
        )
        // Overlays come after the thumbnail in the Box, so they draw on top of it.
        if (artifact.isVideoArtifact()) {
          MySpaceVideoPlayOverlay(title = title, painter = painters.videoPlay)
        }
        if (artifact.isPinned()) {
          // A 32dp size with a 16dp corner radius makes a circular pin badge.
          Box(
            modifier = Modifier
              .align(Alignment.TopEnd)
              .padding(7.dp)
              .size(32.dp)
              .clip(RoundedCornerShape(16.dp))
              .background(TraeTheme.colors.bgBgBaseDefault.copy(alpha = 0.7f)),
            contentAlignment = Alignment.Center,
          ) {
            PinnedIcon(artifact = artifact, painter = painters.pinned)
          }
        }
      }
      Box(
        modifier = Modifier
          .fillMaxWidth()
          .height(MySpaceGridDetailsHeight),
      ) {
        // The divider is drawn first, so the Row below draws over it at the top of the details
        // area.
        Box(
          modifier = Modifier
            .fillMaxWidth()
            .height(MySpaceGridDividerHeight)
            .background(TraeTheme.colors.bgBgOverlayL2),
        )
        Row(
          modifier = Modifier
            .fillMaxSize()
            .padding(MySpaceGridDetailsPadding),
          horizontalArrangement = Arrangement.Start,
          verticalAlignment = Alignment.CenterVertically,
        ) {
          ArtifactIcon(
            artifact = artifact,
            grid = true,
            painter = painters.artifactIcon(artifact),
          )
          Spacer(modifier = Modifier.width(MySpaceGridArtifactTitleGap))
          // The weight gives the title the width left between the icon and the more button, so a
          // long title is cut to two lines with an ellipsis instead of pushing the button out.
          Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start,
          ) {
            Text(
              text = title,
              style = TraeTheme.typography.bodyXs,
              color = artifactTextColor(artifact),
              overflow = TextOverflow.Ellipsis,
              maxLines = 2,
            )
          }
          Spacer(modifier = Modifier.width(MySpaceGridTitleMoreGap))
          MoreButton(
            artifact = artifact,
            handler = moreClickHandler,
            onAction = onAction,
            painter = painters.more,
          )
        }
      }
    }
  }
}
