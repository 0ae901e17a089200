/*
 * Forwards the ready status and load result to the callback held in the State, reading value at
 * call time so the latest lambda runs.
 */
package com.bytedance.trae.kmp.artifacts.image

import androidx.compose.runtime.State
import com.bytedance.kmp.image.options.ImageLoadListener

internal fun imagePreviewRenderedPageOnSuccess(
    status: ImagePreviewItemStatus.Ready,
    result: ImageLoadListener.SuccessResult,
    currentOnLoadSuccess: State<(ImagePreviewItemStatus.Ready, ImageLoadListener.SuccessResult) -> Unit>,
) {
    currentOnLoadSuccess.value.invoke(status, result)
}
