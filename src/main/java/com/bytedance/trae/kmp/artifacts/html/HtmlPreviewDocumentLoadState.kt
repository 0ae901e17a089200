package com.bytedance.trae.kmp.artifacts.html

/** Loading states of the document-level HTML preview WebView. */
internal enum class HtmlPreviewDocumentLoadState {
    /**
     * Declaration order sets the ordinals used by ordinal and compareTo.
     */
    Loading,
    Ready,
    Failed,
}
