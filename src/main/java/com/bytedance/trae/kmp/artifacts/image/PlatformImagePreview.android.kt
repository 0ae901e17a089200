/*
 * Shows a locally stored artifact image on Android through KImage. The caller's zoom and pan are
 * applied as a graphics-layer transform, so they change only how the image is drawn, not its
 * layout.
 */
package com.bytedance.trae.kmp.artifacts.image

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import com.bytedance.kmp.image.KImage
import com.bytedance.kmp.image.options.ImageLoadListener
import com.bytedance.kmp.image.options.ImageOptions
import com.bytedance.kmp.image.options.UrlSource
import com.bytedance.trae.kmp.artifacts.artifact.ArtifactImageFormat

@Composable
fun PlatformImagePreview(
    localUri: String,
    imageFormat: ArtifactImageFormat,
    imageOptions: ImageOptions,
    listener: ImageLoadListener?,
    placeholder: String?,
    scale: Float,
    offsetX: Float,
    offsetY: Float,
    modifier: Modifier,
) {
    KImage(
        source = UrlSource(localUri),
        contentDescription = placeholder,
        options = imageOptions,
        modifier = modifier.graphicsLayer {
            scaleX = scale
            scaleY = scale
            translationX = offsetX
            translationY = offsetY
        },
    )
}
