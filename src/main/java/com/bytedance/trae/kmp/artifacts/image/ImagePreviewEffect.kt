/*
 * Side effects the image preview asks its host to carry out, with saving to the media library as
 * the only kind.
 */
package com.bytedance.trae.kmp.artifacts.image

sealed interface ImagePreviewEffect {
    data class SaveToMediaLibrary(val request: ImagePreviewSaveRequest) : ImagePreviewEffect
}
