// Stand-in for the maker's shared-code image SDK (KImage): a drawable shown while loading or on error.
package com.bytedance.kmp.image.options

import org.jetbrains.compose.resources.DrawableResource

class ImagePlaceholder private constructor(val resId: DrawableResource, val scaleType: ImageScaleType) {
    companion object {
        fun ofResource(resId: DrawableResource, scaleType: ImageScaleType): ImagePlaceholder =
            ImagePlaceholder(resId, scaleType)
    }
}
