/*
 * User intents sent to the image preview: SelectPage and ImageLoadFailed name a page by index, and
 * the other actions act on the current page.
 */
package com.bytedance.trae.kmp.artifacts.image

sealed interface ImagePreviewAction {
    data class SelectPage(val index: Int) : ImagePreviewAction

    data object PreviousPage : ImagePreviewAction

    data object NextPage : ImagePreviewAction

    data object ToggleChrome : ImagePreviewAction

    data object ReloadCurrent : ImagePreviewAction

    data object SaveCurrent : ImagePreviewAction

    data class ImageLoadFailed(val index: Int) : ImagePreviewAction
}
