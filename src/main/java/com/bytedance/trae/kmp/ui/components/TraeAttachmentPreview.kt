/*
 * Draws a fixed 72 dp rounded attachment card. Its content is either a given drawable or a preview
 * image that is resolved asynchronously, with an optional file-extension badge, a status overlay
 * and an optional remove button stacked above it. TraeAttachmentPreview reads the state's status
 * to choose the overlay: Ready adds nothing, Uploading shows a spinner, and Error or Failed show
 * an icon and label. Only the Failed overlay is clickable, and it triggers onRetry.
 * TraeAttachmentPreviewImage turns the state's preview request into a path using the resolver from
 * the composition local, then hands that path to KImage. It keeps the content description hidden
 * until the image loader reports success.
 */
package com.bytedance.trae.kmp.ui.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.bytedance.kmp.image.KImage
import com.bytedance.kmp.image.options.AssetSource
import com.bytedance.kmp.image.options.ImageLoadListener
import com.bytedance.kmp.image.options.ImageOptions
import com.bytedance.kmp.image.options.ImageScaleType
import com.bytedance.kmp.image.options.UrlSource
import com.bytedance.trae.kmp.ui.generated.resources.Res
import com.bytedance.trae.kmp.ui.generated.resources.trae_attachment_error
import com.bytedance.trae.kmp.ui.generated.resources.trae_attachment_failed
import com.bytedance.trae.kmp.ui.generated.resources.trae_cmp_ic_attachment_close
import com.bytedance.trae.kmp.ui.generated.resources.trae_cmp_ic_attachment_loading
import com.bytedance.trae.kmp.ui.generated.resources.trae_cmp_ic_attachment_retry
import com.bytedance.trae.kmp.ui.generated.resources.trae_cmp_ic_attachment_warning
import com.bytedance.trae.kmp.ui.interaction.KmpClickHandler
import com.bytedance.trae.kmp.ui.resources.kmpStringResource
import com.bytedance.trae.kmp.ui.theme.TraeTheme
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.painterResource

/**
 * Trae 通用附件预览块。
 *
 * 该组件提供 72 x 72 尺寸的状态切换与文件展示。
 * 当传入 `resource` 时会直接展示该资源，不加载预览图，也不显示文件类型角标。
 */
@Composable
fun TraeAttachmentPreview(
    state: TraeAttachmentPreviewState,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
    onRemove: (() -> Unit)? = null,
    resource: DrawableResource? = null,
    size: Dp = 40.dp,
    imageModifier: Modifier = Modifier,
    failedModifier: Modifier = Modifier,
    removeModifier: Modifier = Modifier,
    retryDescription: String? = null,
    removeDescription: String? = null,
    contentModifier: Modifier = Modifier,
    imageDescription: String? = null,
) {
    val status = state.status
    val colors = TraeTheme.colors
    val cardShape = RoundedCornerShape(16.dp)
    // Each button gets its own handler, remembered across recompositions, so every retry and
    // remove click goes through tryHandle on the same instance for as long as this composable
    // stays in composition.
    val retryClickHandler = remember { KmpClickHandler() }
    val removeClickHandler = remember { KmpClickHandler() }
    // The rotation animation only runs while uploading.
    val rotation = if (status == TraeAttachmentStatus.Uploading) {
        // Animates from 0 to 360 degrees linearly over 900 ms and restarts at 0 each cycle, so the
        // spinner turns once per 900 ms. Reading `.value` here makes the animated angle available
        // to the spinner below.
        val infiniteTransition = rememberInfiniteTransition(label = "attachment-loading")
        infiniteTransition.animateFloat(
            initialValue = 0f,
            targetValue = 360f,
            animationSpec = infiniteRepeatable(
                animation = tween(durationMillis = 900, easing = LinearEasing),
                repeatMode = RepeatMode.Restart,
            ),
            label = "attachment-loading-rotation",
        ).value
    } else {
        0f
    }

    // The outer box is always 72 dp. The `size` parameter only sizes the fixed `resource`
    // drawable, not the card.
    Box(
        modifier = modifier.size(72.dp)
    ) {
        // The same rounded shape is used for both clipping and border, so the background, any
        // overlay and the 1 dp border all follow the 16 dp corners.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .clip(cardShape)
                .background(colors.bgBgBaseDefault)
                .border(1.dp, colors.borderBorderNeutralL2, cardShape),
            contentAlignment = Alignment.Center,
        ) {
            // The fixed drawable is drawn with no content description. `imageDescription` applies
            // only to the loaded preview image.
            if (resource != null) {
                androidx.compose.foundation.Image(
                    painter = painterResource(resource),
                    contentDescription = null,
                    modifier = imageModifier.size(size),
                )
            } else {
                TraeAttachmentPreviewImage(
                    state = state,
                    modifier = contentModifier.fillMaxSize(),
                    contentDescription = imageDescription,
                )
            }
            if (state.showFileBadge && resource == null) {
                // Takes the text after the last dot, upper-cased and cut to 4 characters. For
                // example, "photo.jpeg" gives "JPEG" and "a.b.docx" gives "DOCX". A name with no
                // dot falls back to the whole name, so "archive" gives "ARCH". A trailing dot, as
                // in "file.", gives an empty badge.
                val tagText = state.fileName
                    .substringAfterLast('.', state.fileName)
                    .uppercase()
                    .take(4)

                // The badge is pinned 3 dp in from the top-left corner, on a 40% black pill with a
                // thin border.
                Text(
                    text = tagText,
                    style = TraeTheme.typography.captionXs,
                    color = colors.iconIconWhite,
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .offset(x = 3.dp, y = 3.dp)
                        .clip(CircleShape)
                        .background(colors.specialBlack.copy(alpha = 0.4f))
                        .border(0.5.dp, colors.borderBorderNeutralL2, CircleShape)
                        .padding(horizontal = 6.dp, vertical = 3.5.dp),
                )
            }

            // Each status draws its overlay on top of the image and badge because it comes later
            // in the same Box. Ready leaves the card uncovered.
            when (status) {
                TraeAttachmentStatus.Ready -> Unit
                TraeAttachmentStatus.Uploading -> {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(colors.specialBlack.copy(alpha = 0.4f)),
                        contentAlignment = Alignment.Center,
                    ) {
                        // `graphicsLayer` rotates only the drawing, so the 18 dp icon keeps its
                        // layout size while it spins.
                        androidx.compose.foundation.Image(
                            painter = painterResource(Res.drawable.trae_cmp_ic_attachment_loading),
                            contentDescription = null,
                            modifier = Modifier
                                .size(18.dp)
                                .graphicsLayer { rotationZ = rotation },
                        )
                    }
                }

                TraeAttachmentStatus.Error,
                TraeAttachmentStatus.Failed -> {
                    val isFailed = status == TraeAttachmentStatus.Failed
                    // `failedModifier` is appended after the dim background and is used by both
                    // the Error and the Failed overlay, not only by Failed.
                    val baseOverlayModifier = Modifier
                        .fillMaxSize()
                        .background(colors.specialBlack.copy(alpha = 0.4f))
                        .then(failedModifier)
                    val overlayModifier = if (isFailed) {
                        // No indication is given, so tapping the Failed overlay shows no ripple.
                        // The interaction source is remembered only while the status stays Failed.
                        val interactionSource = remember { MutableInteractionSource() }
                        baseOverlayModifier.clickable(
                            interactionSource = interactionSource,
                            indication = null,
                        ) {
                            retryClickHandler.tryHandle(onRetry)
                        }.semantics(mergeDescendants = false) {
                            retryDescription?.let { contentDescription = it }
                            role = Role.Button
                        }
                    } else {
                        baseOverlayModifier
                    }

                    Column(
                        modifier = overlayModifier,
                        verticalArrangement = Arrangement.spacedBy(4.dp, Alignment.CenterVertically),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        // Failed shows the retry icon and Error shows the warning icon. The label
                        // below changes in the same way.
                        androidx.compose.foundation.Image(
                            painter = painterResource(
                                if (isFailed) Res.drawable.trae_cmp_ic_attachment_retry
                                else Res.drawable.trae_cmp_ic_attachment_warning
                            ),
                            contentDescription = null,
                            modifier = Modifier.size(20.dp),
                        )

                        // The label uses the on-brand text colour with a 30% black shadow, offset
                        // 1 px down and blurred by 4 px.
                        Text(
                            text = kmpStringResource(
                                if (isFailed) Res.string.trae_attachment_failed
                                else Res.string.trae_attachment_error
                            ),
                            style = TraeTheme.typography.captionXsStrong.copy(
                                color = colors.textTextOnbrand,
                                shadow = Shadow(
                                    color = colors.specialBlack.copy(alpha = 0.3f),
                                    offset = Offset(0f, 1f),
                                    blurRadius = 4f,
                                ),
                            ),
                        )
                    }
                }
            }
        }

        // This is drawn after the card inside the outer box, so the remove button sits above any
        // status overlay. It is pinned 3 dp in from the top-right corner as a 20 dp circle.
        if (onRemove != null) {
            val interactionSource = remember { MutableInteractionSource() }
            Box(
                modifier = Modifier
                    .then(removeModifier)
                    .align(Alignment.TopEnd)
                    .offset(x = (-3).dp, y = 3.dp)
                    .size(20.dp)
                    .clip(CircleShape)
                    .background(colors.specialBlack.copy(alpha = 0.4f))
                    .clickable(
                        interactionSource = interactionSource,
                        indication = null,
                    ) {
                        removeClickHandler.tryHandle(onRemove)
                    }
                    .semantics(mergeDescendants = false) {
                        removeDescription?.let { contentDescription = it }
                        role = Role.Button
                    },
                contentAlignment = Alignment.Center,
            ) {
                // The close icon fills the whole 20 dp circle and is tinted white, whatever
                // colours the drawable itself has.
                androidx.compose.foundation.Image(
                    painter = painterResource(Res.drawable.trae_cmp_ic_attachment_close),
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    colorFilter = androidx.compose.ui.graphics.ColorFilter.tint(
                        colors.iconIconWhite
                    ),
                )
            }
        }
    }
}

@Composable
private fun TraeAttachmentPreviewImage(
    state: TraeAttachmentPreviewState,
    modifier: Modifier,
    contentDescription: String?,
) {
    // The loader's success callback does not write state directly. It launches the write in this
    // composition's coroutine scope.
    val callbackScope = rememberCoroutineScope()
    // With no preview request, nothing is drawn, so only the card background and border remain
    // visible.
    val request = state.previewRequest() ?: return
    val resolver = LocalTraeAttachmentPreviewResolver.current
    val localContentDescription = contentDescription
    // The holder is keyed on the request and resolver, so a new request gets a fresh holder that
    // starts empty.
    val resolvedUri = remember(request, resolver) {
        mutableStateOf<String?>(null)
    }

    // The effect restarts whenever the request or resolver changes, and it is cancelled when this
    // leaves composition. It clears the path first, so nothing is shown until the callback
    // supplies the retained path for the current request.
    LaunchedEffect(request, resolver) {
        resolvedUri.value = null
        retainTraeAttachmentPreview(request, resolver) { retainedPath ->
            resolvedUri.value = retainedPath
        }
    }

    // Until a path arrives, this returns and nothing is drawn.
    val previewUrl = resolvedUri.value ?: return
    // Keyed on the URL, so each new URL starts as not ready, and its description stays hidden
    // until that URL reports success.
    val imageReady = remember(previewUrl) {
        mutableStateOf(false)
    }
    // Rebuilt for each URL, so the listener always writes to that URL's ready flag. The image is
    // center-cropped to fill the card.
    val imageOptions = remember(previewUrl) {
        ImageOptions
            .newInstance()
            .scaleType(ImageScaleType.CENTER_CROP)
            .imageLoadListener(
                object : ImageLoadListener {
                    override fun onSuccess(successResult: ImageLoadListener.SuccessResult) {
                        callbackScope.launch {
                            imageReady.value = true
                        }
                    }
                }
            )
    }

    // Local paths and content URIs load as assets; everything else as a URL.
    KImage(
        source = when {
            previewUrl.startsWith("content://") ||
                    previewUrl.startsWith("file://") ||
                    previewUrl.startsWith("/") -> AssetSource(previewUrl)

            else -> UrlSource(previewUrl)
        },
        contentDescription = localContentDescription.takeIf { imageReady.value },
        options = imageOptions,
        modifier = modifier,
    )
}
