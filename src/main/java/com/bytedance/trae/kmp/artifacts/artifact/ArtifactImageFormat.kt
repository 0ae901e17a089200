/*
 * Image format tag; Ready states that do not name one default to Unknown.
 */
package com.bytedance.trae.kmp.artifacts.artifact

enum class ArtifactImageFormat {
    Unknown,
    Normal,
    Svg,
}
