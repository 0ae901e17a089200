/*
 * The two actions an HTML link menu offers: open in a browser or copy the link.
 */
package com.bytedance.trae.kmp.artifacts.html

enum class HtmlLinkMenuAction {
    OpenInBrowser,
    CopyLink,
}
