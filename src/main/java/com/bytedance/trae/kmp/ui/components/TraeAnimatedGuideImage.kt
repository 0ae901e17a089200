/*
 * Shows a drawable resource as a looping animated image, center-cropped and clipped to a rounded
 * rectangle whose corner radius defaults to 20 dp. The options are built once per resource and
 * handed to KImage along with a local source for that resource.
 */
package com.bytedance.trae.kmp.ui.components

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.bytedance.kmp.image.KImage
import com.bytedance.kmp.image.options.AnimatedImageOptions
import com.bytedance.kmp.image.options.ImageOptions
import com.bytedance.kmp.image.options.ImageScaleType
import com.bytedance.kmp.image.options.LocalResourceSource
import org.jetbrains.compose.resources.DrawableResource

@Composable
internal fun TraeAnimatedGuideImage(
    resource: DrawableResource,
    modifier: Modifier = Modifier,
    cornerRadius: Dp = 20.dp,
) {
    // Loops the animation forever once the controller is available
    val imageOptions = remember(resource) {
        // Keyed on resource alone, so changing modifier or cornerRadius reuses these options,
        // while a new resource builds new ones.
        ImageOptions.newInstance()
            .scaleType(ImageScaleType.CENTER_CROP)
            .animateImageOptions(
                AnimatedImageOptions.newInstance()
                    .onControllerReady { controller ->
                        controller.repeatCount = -1
                        controller.start()
                    }
            )
    }
    KImage(
        LocalResourceSource(resource = resource),
        null,
        options = imageOptions,
        modifier = modifier.clip(RoundedCornerShape(cornerRadius)),
    )
}
