/*
 * Holds the share sheet's flags and link, and derives which buttons are enabled; none is enabled
 * while isLoading is true.
 */
package com.bytedance.trae.kmp.artifacts.html

data class HtmlArtifactShareSheetUiState(
    val isLoading: Boolean = true,
    val isGenerating: Boolean = false,
    val isStopping: Boolean = false,
    val isCopied: Boolean = false,
    val shareUrl: String? = null,
    val shareId: String? = null,
) {
    /**
     * A blank shareUrl counts as unshared, which enables generating and disables stopping and
     * copying.
     */
    val isShared: Boolean
        get() = !shareUrl.isNullOrBlank()

    val canGenerate: Boolean
        get() = !isLoading && !isGenerating && !isShared

    val canStop: Boolean
        get() = !isLoading && !isStopping && isShared && !isCopied

    val canCopy: Boolean
        get() = !isLoading && isShared && !isStopping && !isCopied
}
