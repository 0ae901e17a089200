/*
 * Direction for paging between images in a preview, either backward or forward.
 */
package com.bytedance.trae.kmp.artifacts.image

enum class ImagePreviewPageDirection {
    Previous,
    Next,
}
