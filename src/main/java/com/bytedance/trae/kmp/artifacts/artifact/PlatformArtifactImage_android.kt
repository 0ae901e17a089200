/*
 * Shows an artifact image from a local URI through KImage on Android. It builds remembered options
 * that set the scale type and load listener and, when a decode size is given, ask Fresco to resize
 * the decoded image.
 */
package com.bytedance.trae.kmp.artifacts.artifact

import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.bytedance.kmp.image.KImage
import com.bytedance.kmp.image.options.ImageLoadListener
import com.bytedance.kmp.image.options.ImageOptions
import com.bytedance.kmp.image.options.ImageScaleType
import com.bytedance.kmp.image.options.UrlSource
import com.facebook.imagepipeline.common.ResizeOptions

@Composable
internal fun PlatformArtifactImage(
    localUri: String,
    imageFormat: ArtifactImageFormat,
    size: ArtifactImageDecodeSize?,
    scaleType: ImageScaleType,
    loadListener: ImageLoadListener,
    contentDescription: String?,
    modifier: Modifier,
) {
    // The options are rebuilt only when the scale type, listener or size changes, not on every
    // recomposition.
    val options = remember(scaleType, loadListener, size) {
        ImageOptions.newInstance()
            .scaleType(scaleType)
            .imageLoadListener(loadListener)
            .apply {
                // A null size adds no resize options to the Fresco request.
                size?.let { bounded ->
                    configurePlatformImage { fresco ->
                        fresco.buildRequest { request ->
                            request.setResizeOptions(
                                ResizeOptions(bounded.widthPx, bounded.heightPx),
                            )
                        }
                    }
                }
            }
    }

    // Keying on the URI and both dimensions makes a new source or size replace the KImage instead
    // of reusing its state.
    key(localUri, size?.widthPx, size?.heightPx) {
        KImage(
            source = UrlSource(localUri),
            contentDescription = contentDescription,
            options = options,
            modifier = modifier,
        )
    }
}
