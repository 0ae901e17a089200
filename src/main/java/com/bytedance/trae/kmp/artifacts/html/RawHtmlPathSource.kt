/*
 * Says whether a raw HTML preview comes from a local or a remote source.
 */
package com.bytedance.trae.kmp.artifacts.html

import kotlinx.serialization.Serializable

@Serializable
enum class RawHtmlPathSource {
    Local,
    Remote,
}
