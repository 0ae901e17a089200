// Stand-in for the maker's shared-code image SDK (KImage): how an image fills its bounds.
package com.bytedance.kmp.image.options

import androidx.compose.ui.layout.ContentScale

enum class ImageScaleType {
    CENTER_CROP,
    FIT_CENTER;

    fun toComposeScaleType(): ContentScale = when (this) {
        CENTER_CROP -> ContentScale.Crop
        FIT_CENTER -> ContentScale.Fit
    }
}
