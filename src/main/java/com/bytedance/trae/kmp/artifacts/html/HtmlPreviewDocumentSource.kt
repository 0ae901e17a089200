/*
 * Names the three places an HTML preview document can be loaded from.
 */
package com.bytedance.trae.kmp.artifacts.html

enum class HtmlPreviewDocumentSource {
    Network,
    BundleFile,
    RawPath,
}
