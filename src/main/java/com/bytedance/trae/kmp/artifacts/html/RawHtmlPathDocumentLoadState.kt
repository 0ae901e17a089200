/*
 * Load state of the main document: Loading, then Ready or Failed.
 */
package com.bytedance.trae.kmp.artifacts.html

enum class RawHtmlPathDocumentLoadState {
    Loading,
    Ready,
    Failed,
}
