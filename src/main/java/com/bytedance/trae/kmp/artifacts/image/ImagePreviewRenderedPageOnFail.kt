/*
 * Reports a failed page load by calling the current onLoadFailed callback with the page index.
 */
package com.bytedance.trae.kmp.artifacts.image

import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.imagePreviewRenderedPageOnFail(
    pageIndex: Int,
    currentOnLoadFailed: State<(Int) -> Unit>,
) {
    currentOnLoadFailed.value(pageIndex)
}
