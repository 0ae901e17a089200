/*
 * Shows a full-screen preview of a local video file, switching between a loading view, an error
 * view with a reload button, and a player with floating playback controls, depending on the state
 * passed in. The screen never changes that state itself. Taps, drags, seeks and speed choices all
 * go out as VideoArtifactPreviewAction values through onAction, and player lifecycle events go out
 * through their own callbacks. In the Ready state, a UniVideoArtifactPlayer is built once per
 * localSource, handed to onAttachPlayer when it enters composition, and handed to onDetachPlayer
 * when it leaves. A vertical drag anywhere on the screen moves and shrinks the content, and either
 * closes the preview or springs back. The speed menu is placed from a position the speed label
 * reports after layout.
 */
package com.bytedance.trae.kmp.artifacts.video

import androidx.compose.animation.core.animate
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.verticalDrag
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.input.pointer.util.VelocityTracker
import androidx.compose.ui.input.pointer.util.addPointerInputChange
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.bytedance.trae.kmp.artifacts.generated.resources.Res
import com.bytedance.trae.kmp.artifacts.generated.resources.trae_artifact_preview_reload
import com.bytedance.trae.kmp.artifacts.generated.resources.trae_video_artifact_preview_error
import com.bytedance.trae.kmp.artifacts.generated.resources.trae_video_artifact_preview_loading
import com.bytedance.trae.kmp.artifacts.generated.resources.trae_video_artifact_preview_speed
import com.bytedance.trae.kmp.artifacts.generated.resources.trae_video_preview_error
import com.bytedance.trae.kmp.artifacts.generated.resources.trae_video_preview_pause
import com.bytedance.trae.kmp.artifacts.generated.resources.trae_video_preview_play
import com.bytedance.trae.kmp.ui.components.TraeActivityIndicator
import com.bytedance.trae.kmp.ui.components.TraeContextMenuItem
import com.bytedance.trae.kmp.ui.components.TraeContextMenuPopup
import com.bytedance.trae.kmp.ui.components.TraeContextMenuPosition
import com.bytedance.trae.kmp.ui.interaction.KmpClickHandler
import com.bytedance.trae.kmp.ui.resources.kmpStringResource
import com.bytedance.trae.kmp.ui.theme.TraeColorTokens
import com.bytedance.trae.kmp.ui.theme.TraeTheme
import com.bytedance.vcloud.uniplayer.InstIntKey
import com.bytedance.vcloud.uniplayer.UniAVEngine
import com.bytedance.vcloud.uniplayer.UniAbConfig
import com.bytedance.vcloud.uniplayer.UniAbKey
import com.bytedance.vcloud.uniplayer.UniInstConfig
import com.bytedance.vcloud.uniplayer.UniScaleType
import com.bytedance.vcloud.uniplayer.UniVideoView
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.math.roundToInt
import org.jetbrains.compose.resources.painterResource

/**
 * Root of the preview, holding the swipe-down-to-dismiss gesture. The gesture's offset drives a
 * translate and a scale of the inner content. The state decides which child is shown.
 */
@Suppress("LongMethod")
@Composable
public fun VideoArtifactPreviewScreen(
    state: VideoArtifactPreviewState,
    onAttachPlayer: (VideoArtifactPlayer) -> Unit,
    onDetachPlayer: (VideoArtifactPlayer) -> Unit,
    onPlayerWindowReady: () -> Unit,
    onPlayerCreationFailed: () -> Unit,
    onAction: (VideoArtifactPreviewAction) -> Unit,
    onClose: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Vertical drag offset in pixels, positive downward; zero is the resting position.
    val dismissDragOffsetY = remember { mutableFloatStateOf(0f) }
    // Holds the running spring-back animation, so the next touch-down can cancel it.
    val dismissResetAnimationJob = remember { mutableStateOf<Job?>(null) }
    val dismissScope = rememberCoroutineScope()
    // Lets the long-lived gesture coroutine call the latest onClose without restarting
    // pointerInput whenever the lambda changes.
    val currentOnClose = rememberUpdatedState(onClose)
    val density = LocalDensity.current
    val dismissDistancePx = with(density) { PreviewDismissDistance.toPx() }
    val dismissScaleDistancePx = with(density) { PreviewDismissScaleDistance.toPx() }
    val dismissVelocityThresholdPx = with(density) { PreviewDismissVelocityThreshold.toPx() }
    // Turns the drag into a scale factor. A drag of 150dp against the 300dp scale distance gives
    // progress 0.5, so the scale is 1 - 0.5 * 0.2 = 0.9. Upward (negative) drags clamp to progress
    // 0 and keep full size.
    val dismissProgress = (dismissDragOffsetY.floatValue / dismissScaleDistancePx)
        .coerceIn(0f, 1f)
    val contentScale = 1f - dismissProgress * PreviewDismissScaleReduction
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(PreviewBackgroundColor)
            .pointerInput(dismissDistancePx, dismissVelocityThresholdPx) {
                awaitEachGesture {
                    // requireUnconsumed = false lets the dismiss gesture start even when a child
                    // has already consumed the down event.
                    val down = awaitFirstDown(requireUnconsumed = false)
                    // A new touch stops any spring-back in progress, so the finger takes over from
                    // the current offset.
                    dismissResetAnimationJob.value?.cancel()
                    val velocityTracker = VelocityTracker()
                    velocityTracker.addPointerInputChange(down)
                    // Adds each vertical move to the offset and the velocity tracker. The loop
                    // ends when the pointer lifts or the drag is cancelled, and both cases fall
                    // through to the decision below.
                    verticalDrag(down.id) { change ->
                        velocityTracker.addPointerInputChange(change)
                        dismissDragOffsetY.floatValue += change.positionChange().y
                        change.consume()
                    }
                    val velocityY = velocityTracker.calculateVelocity().y
                    // Close once the drag went far or fast enough, otherwise animate back to rest.
                    if (dismissDragOffsetY.floatValue > dismissDistancePx || velocityY > dismissVelocityThresholdPx) {
                        currentOnClose.value()
                    } else {
                        // Captured before launching, because the animation mutates the same state
                        // it starts from.
                        val startOffsetY = dismissDragOffsetY.floatValue
                        // The job is stored so the cancel at the next touch-down can interrupt
                        // this 250ms tween back to zero.
                        dismissResetAnimationJob.value = dismissScope.launch {
                            animate(
                                initialValue = startOffsetY,
                                targetValue = 0f,
                                animationSpec = tween(PreviewDismissResetDurationMs),
                            ) { value, _ ->
                                dismissDragOffsetY.floatValue = value
                            }
                        }
                    }
                }
            },
        contentAlignment = Alignment.Center,
    ) {
        // The offset lambda reads the drag value during placement, while the scale comes from
        // contentScale computed above. Both transforms therefore follow the drag.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .offset { IntOffset(0, dismissDragOffsetY.floatValue.roundToInt()) }
                .graphicsLayer {
                    scaleX = contentScale
                    scaleY = contentScale
                },
            contentAlignment = Alignment.Center,
        ) {
            when (state) {
                VideoArtifactPreviewState.Preparing -> ArtifactPreviewLoadingState()
                is VideoArtifactPreviewState.Ready -> {
                    // Keyed on localSource, so a new engine is built only when the file changes.
                    // runCatching turns a throwing engine or player constructor into null.
                    val player = remember(state.localSource) {
                        runCatching { UniVideoArtifactPlayer(createVideoArtifactEngine(state.localSource)) }.getOrNull()
                    }
                    if (player == null) {
                        // Keyed on the same source, so the failure is reported once per source
                        // rather than on every recomposition.
                        LaunchedEffect(state.localSource) {
                            onPlayerCreationFailed()
                        }
                        // A creation failure shows the same error view as the Failed state, with
                        // retry sent as Reload.
                        ArtifactPreviewErrorState(
                            onRetry = { onAction(VideoArtifactPreviewAction.Reload) },
                        )
                    } else {
                        // Pairs each attach with exactly one detach for the same player instance.
                        // The detach runs when this branch leaves composition or a new player
                        // replaces it.
                        DisposableEffect(player) {
                            onAttachPlayer(player)
                            onDispose { onDetachPlayer(player) }
                        }
                        VideoArtifactPreviewContent(
                            state = state,
                            player = player,
                            onPlayerWindowReady = onPlayerWindowReady,
                            onAction = onAction,
                            modifier = Modifier.fillMaxSize(),
                        )
                    }
                }
                is VideoArtifactPreviewState.Failed -> {
                    ArtifactPreviewErrorState(
                        onRetry = { onAction(VideoArtifactPreviewAction.Reload) },
                    )
                }
            }
        }
    }
}

/**
 * Builds the playback engine for a local path. The player config asks for position updates every
 * PlaybackPositionUpdateIntervalMs, which is 1000ms. The A/B config is closed in the finally block
 * whether create returns or throws.
 */
private fun createVideoArtifactEngine(localSource: String): UniAVEngine {
    val abConfig = UniAbConfig.create().apply {
        setUniAbKv(UniAbKey.USE_LOCK_TT_NOTIFIER, 1)
    }
    val instConfig = UniInstConfig.create().apply {
        setIntValue(InstIntKey.POSITION_UPDATE_INTERVAL, PlaybackPositionUpdateIntervalMs)
    }
    return try {
        UniAVEngine.create(localSource, abConfig, instConfig)
    } finally {
        abConfig.close()
    }
}

/**
 * Centred spinner with a loading caption, shifted up by 19dp.
 */
@Composable
private fun ArtifactPreviewLoadingState() {
    Column(
        modifier = Modifier
            .offset(y = ArtifactPreviewLoadingOffsetY)
            .padding(horizontal = ArtifactPreviewStateHorizontalPadding),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier = Modifier.size(ArtifactPreviewLoadingContainerSize),
            contentAlignment = Alignment.Center,
        ) {
            TraeActivityIndicator(
                modifier = Modifier.size(ArtifactPreviewLoadingIndicatorSize),
                color = TraeTheme.colors.specialWhite,
            )
        }
        Spacer(Modifier.height(ArtifactPreviewStateGap))
        Text(
            text = kmpStringResource(Res.string.trae_video_artifact_preview_loading),
            color = PreviewStateTextColor,
            style = TraeTheme.typography.bodyBase,
            textAlign = TextAlign.Center,
        )
    }
}

/**
 * Error icon, message and reload button. onRetry is the only input, and it runs through the
 * remembered click handler.
 */
@Composable
private fun ArtifactPreviewErrorState(
    onRetry: () -> Unit,
) {
    // Remembered, so the same handler instance serves every click across recompositions.
    val clickHandler = remember { KmpClickHandler() }
    val retryInteractionSource = remember { MutableInteractionSource() }
    Column(
        modifier = Modifier
            .offset(y = ArtifactPreviewErrorOffsetY)
            .padding(horizontal = ArtifactPreviewStateHorizontalPadding),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Image(
            painter = painterResource(Res.drawable.trae_video_preview_error),
            contentDescription = null,
            modifier = Modifier.size(ArtifactPreviewErrorIconSize),
        )
        Spacer(Modifier.height(ArtifactPreviewStateGap))
        Text(
            text = kmpStringResource(Res.string.trae_video_artifact_preview_error),
            color = PreviewStateTextColor,
            style = TraeTheme.typography.bodyBase,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(ArtifactPreviewStateGap))
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(ArtifactPreviewReloadButtonRadius))
                .background(PreviewReloadBackgroundColor)
                .clickable(interactionSource = retryInteractionSource, indication = null) {
                    clickHandler.tryHandle(onRetry)
                }
                .padding(
                    horizontal = ArtifactPreviewReloadButtonPaddingHorizontal,
                    vertical = ArtifactPreviewReloadButtonPaddingVertical,
                ),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = kmpStringResource(Res.string.trae_artifact_preview_reload),
                color = Color.White,
                style = TraeTheme.typography.bodyBaseMd,
            )
        }
    }
}

/**
 * Ready-state layout: the video surface fills the box, the control pill sits at the bottom, and
 * the speed menu appears while state.showSpeedMenu is true.
 */
@Suppress("LongMethod")
@Composable
public fun VideoArtifactPreviewContent(
    state: VideoArtifactPreviewState.Ready,
    player: UniVideoArtifactPlayer,
    onPlayerWindowReady: () -> Unit,
    onAction: (VideoArtifactPreviewAction) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Last position reported by the speed label, in root coordinates. It stays at Offset.Zero
    // until the first layout pass reports one.
    var speedMenuAnchorOffset by remember { mutableStateOf(Offset.Zero) }
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(TraeTheme.colors.specialBlack),
        contentAlignment = Alignment.TopStart,
    ) {
        // Each time the view supplies a new window, the engine is bound to it before
        // onPlayerWindowReady fires. The callback therefore always follows a bind.
        UniVideoView(
            modifier = Modifier.fillMaxSize(),
            onWindowChanged = { window ->
                window.bindEngine(player.engine)
                onPlayerWindowReady()
            },
            scaleType = UniScaleType.ASPECT_FIT,
        )
        VideoPlaybackControls(
            playing = state.isPlaying,
            positionMs = if (state.isDragging) state.dragPositionMs else state.positionMs,
            durationMs = state.durationMs,
            playbackSpeed = state.playbackSpeed,
            onTogglePlayback = { onAction(VideoArtifactPreviewAction.TogglePlayback) },
            onDragPosition = { onAction(VideoArtifactPreviewAction.DragTo(it)) },
            onSeek = { onAction(VideoArtifactPreviewAction.SeekTo(it)) },
            onOpenSpeedMenu = { onAction(VideoArtifactPreviewAction.OpenSpeedMenu) },
            onSpeedMenuAnchorPositioned = { speedMenuAnchorOffset = it },
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .padding(
                    start = VideoPreviewControlHorizontalMargin,
                    end = VideoPreviewControlHorizontalMargin,
                    bottom = VideoPreviewControlBottomMargin,
                ),
        )
        if (state.showSpeedMenu) {
            // One click handler per speed. The handlers are remembered inside the if, so a fresh
            // set is created each time the menu opens.
            val speedOptionHandlers = remember { PlaybackSpeeds.associateWith { KmpClickHandler() } }
            // The selected flag compares floats exactly. That works because both sides come from
            // the same PlaybackSpeeds values, for example 1.5f == 1.5f.
            TraeContextMenuPopup(
                items = PlaybackSpeeds.map { speed ->
                    TraeContextMenuItem(
                        key = speed.toString(),
                        text = formatMenuSpeed(speed),
                        onClick = {
                            speedOptionHandlers.getValue(speed).tryHandle {
                                onAction(VideoArtifactPreviewAction.SelectSpeed(speed))
                            }
                        },
                        selected = speed == state.playbackSpeed,
                    )
                },
                position = TraeContextMenuPosition.Anchored(
                    anchorX = speedMenuAnchorOffset.x,
                    anchorY = speedMenuAnchorOffset.y,
                ),
                onDismissRequest = { onAction(VideoArtifactPreviewAction.DismissSpeedMenu) },
                menuWidth = VideoPreviewSpeedMenuWidth,
                itemHeight = VideoPreviewSpeedMenuItemHeight,
                cornerRadius = VideoPreviewSpeedMenuRadius,
                showDividers = true,
                dividerHorizontalInset = VideoPreviewSpeedMenuDividerHorizontalPadding,
                iconSize = VideoPreviewSpeedMenuTrailingIconSize,
                trailingGap = VideoPreviewSpeedMenuTrailingIconTextGap,
                trailingExtra = VideoPreviewSpeedMenuContentEndPadding,
                borderColor = TraeColorTokens.light.borderBorderNeutralL1,
                backgroundColor = TraeColorTokens.light.bgBgBaseDefault.copy(alpha = 0.8f),
                textColor = TraeColorTokens.light.textTextDefault,
            )
        }
    }
}

/**
 * Pill-shaped bar holding the play/pause button, the time label, the speed label and the progress
 * bar. Every input is forwarded through the given callbacks.
 */
@Suppress("LongParameterList")
@Composable
private fun VideoPlaybackControls(
    playing: Boolean,
    positionMs: Long,
    durationMs: Long,
    playbackSpeed: Float,
    onTogglePlayback: () -> Unit,
    onDragPosition: (Long) -> Unit,
    onSeek: (Long) -> Unit,
    onOpenSpeedMenu: () -> Unit,
    onSpeedMenuAnchorPositioned: (Offset) -> Unit,
    modifier: Modifier = Modifier,
) {
    val density = LocalDensity.current
    val playPauseClickHandler = remember { KmpClickHandler() }
    val speedMenuClickHandler = remember { KmpClickHandler() }
    val shape = RoundedCornerShape(VideoPreviewControlRadius)
    // Normal speed shows a localised label. Other speeds show formatSpeed output, such as "1.5x"
    // or "2x".
    val speedText = if (playbackSpeed == 1f) {
        kmpStringResource(Res.string.trae_video_artifact_preview_speed)
    } else {
        formatSpeed(playbackSpeed)
    }
    val playPauseInteractionSource = remember { MutableInteractionSource() }
    val speedMenuInteractionSource = remember { MutableInteractionSource() }
    // The shadow is drawn with clip = false before the clip, so it can extend outside the rounded
    // shape while the translucent fill stays inside it.
    Box(
        modifier = modifier
            .heightIn(min = VideoPreviewControlHeight)
            .shadow(
                elevation = VideoPreviewControlElevation,
                shape = shape,
                clip = false,
            )
            .clip(shape)
            .background(TraeTheme.colors.specialWhite.copy(alpha = 0.4f))
            .padding(
                start = VideoPreviewControlPaddingStart,
                top = VideoPreviewControlPaddingVertical,
                end = VideoPreviewControlPaddingEnd,
                bottom = VideoPreviewControlPaddingVertical,
            ),
        contentAlignment = Alignment.TopStart,
    ) {
        Row(
            modifier = Modifier
                .align(Alignment.CenterStart)
                .fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A 36dp touch target around the 20dp icon. The icon shows pause while playing and
            // play otherwise.
            Box(
                modifier = Modifier
                    .size(VideoPreviewPlayTouchSize)
                    .clickable(interactionSource = playPauseInteractionSource, indication = null) {
                        playPauseClickHandler.tryHandle(onTogglePlayback)
                    },
                contentAlignment = Alignment.Center,
            ) {
                Image(
                    painter = painterResource(
                        if (playing) Res.drawable.trae_video_preview_pause else Res.drawable.trae_video_preview_play,
                    ),
                    contentDescription = null,
                    modifier = Modifier.size(VideoPreviewPlayIconSize),
                )
            }
            Spacer(Modifier.width(VideoPreviewControlGap))
            // weight(1f) gives the time label, speed label and progress bar all the width left
            // after the play button.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .heightIn(min = VideoPreviewControlContentHeight),
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = VideoPreviewControlTextRowHeight),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // For example, 65000ms of 125400ms renders as "01:05 / 02:05".
                    Text(
                        text = "${formatTime(positionMs)} / ${formatTime(durationMs)}",
                        color = TraeTheme.colors.textTextWhite,
                        style = TraeTheme.typography.captionXs,
                    )
                    Spacer(Modifier.weight(1f))
                    Box(
                        modifier = Modifier
                            .wrapContentWidth()
                            .onGloballyPositioned { coordinates ->
                                val anchorPosition = coordinates.positionInRoot()
                                val menuWidth = with(density) { VideoPreviewSpeedMenuWidth.toPx() }
                                val menuHeight = with(density) {
                                    // Item height times half the speed count. With four speeds
                                    // that is 44dp * 2 = 88dp.
                                    VideoPreviewSpeedMenuItemHeight.toPx() * (PlaybackSpeeds.size / 2f)
                                }
                                val menuAnchorGap = with(density) { VideoPreviewSpeedMenuAnchorGap.toPx() }
                                onSpeedMenuAnchorPositioned(
                                    Offset(
                                        x = anchorPosition.x + coordinates.size.width - menuWidth / 2f,
                                        y = anchorPosition.y - menuAnchorGap - menuHeight,
                                    ),
                                )
                            }
                            .clickable(interactionSource = speedMenuInteractionSource, indication = null) {
                                speedMenuClickHandler.tryHandle(onOpenSpeedMenu)
                            },
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            text = speedText,
                            color = TraeTheme.colors.textTextWhite,
                            style = TraeTheme.typography.captionXsStrong,
                        )
                    }
                }
                VideoProgressBar(
                    positionMs = positionMs,
                    durationMs = durationMs,
                    onDragPosition = onDragPosition,
                    onSeek = onSeek,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(VideoPreviewProgressHeight),
                )
            }
        }
    }
}

/**
 * Draws the track, the filled part and the thumb from positionMs / durationMs. A tap sends one
 * seek; a drag streams onDragPosition and seeks when it ends.
 */
@Suppress("LongMethod")
@Composable
private fun VideoProgressBar(
    positionMs: Long,
    durationMs: Long,
    onDragPosition: (Long) -> Unit,
    onSeek: (Long) -> Unit,
    modifier: Modifier = Modifier,
) {
    // For example, 30000ms of 120000ms gives 0.25. A zero or negative duration draws an empty bar.
    val progress = if (durationMs > 0L) {
        (positionMs.toFloat() / durationMs.toFloat()).coerceIn(0f, 1f)
    } else 0f
    // Last drag target, which onDragEnd commits. It is remembered without a key, so positionMs
    // only sets its first value.
    val seekTargetMs = remember { mutableStateOf(positionMs) }
    val trackColor = TraeTheme.colors.specialWhite.copy(alpha = 0.2f)
    val progressColor = TraeTheme.colors.bgBgWhite
    Canvas(
        modifier = modifier
            .pointerInput(
                durationMs,
            ) {
                detectTapGestures(
                    onTap = { offset ->
                        onSeek(videoProgressTargetFor(durationMs, offset.x, size.width))
                    },
                )
            }
            .pointerInput(
                durationMs,
            ) {
                detectHorizontalDragGestures(
                    onDragStart = { offset ->
                        seekTargetMs.value = videoProgressTargetFor(durationMs, offset.x, size.width)
                        onDragPosition(seekTargetMs.value)
                    },
                    onDragEnd = { onSeek(seekTargetMs.value) },
                    onHorizontalDrag = { change, _ ->
                        change.consume()
                        seekTargetMs.value = videoProgressTargetFor(
                            durationMs,
                            change.position.x,
                            size.width,
                        )
                        onDragPosition(seekTargetMs.value)
                    },
                )
            },
    ) {
        val horizontalInset = VideoPreviewProgressHorizontalInset.toPx()
        val trackHeight = VideoPreviewProgressTrackHeight.toPx()
        val thumbRadius = VideoPreviewProgressThumbSize.toPx() / 2f
        // Yields width minus both insets, never below zero. Width 100px with 8px insets gives 92 -
        // 8 = 84. Width 10px gives 2, raised to 8, then minus 8 gives 0.
        val trackWidth = (size.width - horizontalInset).coerceAtLeast(horizontalInset) - horizontalInset
        // With the 84px track and progress 0.25, the thumb sits at 8 + 21 = 29px.
        val progressX = horizontalInset + trackWidth * progress
        val centerY = size.height / 2f
        // Centres the 4dp track vertically in the 12dp-tall canvas.
        val trackTop = centerY - trackHeight / 2f
        drawRoundRect(
            color = trackColor,
            topLeft = Offset(horizontalInset, trackTop),
            size = Size(trackWidth, trackHeight),
            cornerRadius = CornerRadius(trackHeight / 2f, trackHeight / 2f),
        )
        drawRoundRect(
            color = progressColor,
            topLeft = Offset(horizontalInset, trackTop),
            size = Size((progressX - horizontalInset).coerceAtLeast(0f), trackHeight),
            cornerRadius = CornerRadius(trackHeight / 2f, trackHeight / 2f),
        )
        // The thumb is 8dp wide and drawn last, so it covers the end of the filled bar.
        drawCircle(
            color = progressColor,
            radius = thumbRadius,
            center = Offset(progressX, centerY),
        )
    }
}

/**
 * Maps a touch x to a time across the full canvas width. With 120000ms, x = 150 and width 300, the
 * ratio is 0.5, giving 60000. Touches left of 0 or right of width clamp to 0 or durationMs.
 */
private fun videoProgressTargetFor(
    durationMs: Long,
    x: Float,
    width: Int,
): Long {
    // A zero or negative duration or width yields 0 rather than dividing by zero.
    if (durationMs <= 0L || width <= 0) return 0L
    return (durationMs * (x / width).coerceIn(0f, 1f)).toLong()
}

private fun formatTime(timeMs: Long): String {
    // Negative times show as 00:00. Milliseconds are truncated, so 125900ms is 125s.
    val totalSeconds = timeMs.coerceAtLeast(0L) / 1000L
    // Minutes are not wrapped into hours: 3725000ms renders as "62:05".
    val minutes = totalSeconds / 60L
    val seconds = totalSeconds % 60L
    return "${minutes.toString().padStart(2, '0')}:${seconds.toString().padStart(2, '0')}"
}

private fun formatSpeed(speed: Float): String {
    // A whole-number speed drops its fraction, so 2f becomes "2x"; 0.5f becomes "0.5x".
    val speedText = if (speed % 1f == 0f) speed.toInt().toString() else speed.toString()
    return "${speedText}x"
}

/**
 * Menu text keeps one decimal for whole numbers, so 1f becomes "1.0" and 2f becomes "2.0".
 * Fractional speeds use toString, such as "1.5".
 */
private fun formatMenuSpeed(speed: Float): String {
    return if (speed % 1f == 0f) {
        "${speed.toInt()}.0"
    } else {
        speed.toString()
    }
}

/**
 * Sets the menu order, the menu item keys, and the count used in the menu height calculation
 * above.
 */
private val PlaybackSpeeds = listOf(0.5f, 1f, 1.5f, 2f)
/**
 * Passed to the engine as its position update interval, in milliseconds.
 */
private const val PlaybackPositionUpdateIntervalMs = 1000

private val PreviewBackgroundColor = Color(0xFF0A0A0A)
private val PreviewStateTextColor = Color(0xFF737373)
private val PreviewReloadBackgroundColor = Color(0x33696969)
/**
 * Downward drag beyond this closes the preview on release.
 */
private val PreviewDismissDistance = 120.dp
/**
 * Drag distance at which the content reaches its smallest scale.
 */
private val PreviewDismissScaleDistance = 300.dp
/**
 * Downward release velocity, per second, that closes the preview regardless of distance.
 */
private val PreviewDismissVelocityThreshold = 800.dp
/**
 * Length of the spring-back tween, in milliseconds.
 */
private const val PreviewDismissResetDurationMs = 250
/**
 * Maximum shrink: at full progress the content scales to 0.8.
 */
private const val PreviewDismissScaleReduction = 0.2f
private val ArtifactPreviewStateGap = 16.dp
private val ArtifactPreviewStateHorizontalPadding = 38.dp
private val ArtifactPreviewLoadingOffsetY = (-19).dp
private val ArtifactPreviewLoadingContainerSize = 48.dp
private val ArtifactPreviewLoadingIndicatorSize = 24.dp
private val ArtifactPreviewErrorOffsetY = (-12).dp
private val ArtifactPreviewErrorIconSize = 48.dp
private val ArtifactPreviewReloadButtonRadius = 16.dp
private val ArtifactPreviewReloadButtonPaddingHorizontal = 20.dp
private val ArtifactPreviewReloadButtonPaddingVertical = 12.dp

private val VideoPreviewControlHorizontalMargin = 20.dp
/**
 * Lifts the control pill 86dp above the bottom edge.
 */
private val VideoPreviewControlBottomMargin = 86.dp
private val VideoPreviewControlHeight = 48.dp
private val VideoPreviewControlRadius = 24.dp
private val VideoPreviewControlPaddingStart = 8.dp
private val VideoPreviewControlPaddingEnd = 16.dp
private val VideoPreviewControlPaddingVertical = 6.dp
private val VideoPreviewControlGap = 4.dp
private val VideoPreviewPlayTouchSize = 36.dp
private val VideoPreviewPlayIconSize = 20.dp
private val VideoPreviewControlContentHeight = 29.dp
private val VideoPreviewControlTextRowHeight = 17.dp
private val VideoPreviewProgressHeight = 12.dp
private val VideoPreviewProgressHorizontalInset = 4.dp
private val VideoPreviewProgressTrackHeight = 4.dp
private val VideoPreviewProgressThumbSize = 8.dp
private val VideoPreviewSpeedMenuWidth = 120.dp
private val VideoPreviewSpeedMenuItemHeight = 44.dp
private val VideoPreviewSpeedMenuRadius = 20.dp
private val VideoPreviewSpeedMenuDividerHorizontalPadding = 16.dp
private val VideoPreviewSpeedMenuTrailingIconSize = 18.dp
private val VideoPreviewSpeedMenuTrailingIconTextGap = 8.dp
private val VideoPreviewSpeedMenuContentEndPadding = 4.dp
/**
 * Vertical space between the top of the speed label and the bottom of the computed menu height.
 */
private val VideoPreviewSpeedMenuAnchorGap = 7.dp
private val VideoPreviewControlElevation = 6.dp
