/*
 * User actions the preview handles: reload, share, and presenting the more menu.
 */
package com.bytedance.trae.kmp.artifacts.html

sealed interface RawHtmlPathPreviewAction {
    data object Reload : RawHtmlPathPreviewAction
    data object Share : RawHtmlPathPreviewAction
    data object MoreMenuPresented : RawHtmlPathPreviewAction
}
