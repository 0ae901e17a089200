/*
 * Serializable marker for whether an HTML artifact share target is Remote or Local.
 */
package com.bytedance.trae.kmp.artifacts.html

import kotlinx.serialization.Serializable

@Serializable
enum class HtmlArtifactShareSource {
    Remote,
    Local,
}
