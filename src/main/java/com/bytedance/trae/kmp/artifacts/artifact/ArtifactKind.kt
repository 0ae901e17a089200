/*
 * Serializable artifact kind enumeration whose only value is Video.
 */
package com.bytedance.trae.kmp.artifacts.artifact

import kotlinx.serialization.Serializable

/** Artifact 基础类型。 */
@Serializable
enum class ArtifactKind {
    Video,
}
