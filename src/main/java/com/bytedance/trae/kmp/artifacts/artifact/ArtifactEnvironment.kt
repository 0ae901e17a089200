/*
 * Serializable enumeration of three artifact environments: Remote, Local and LocalIde.
 */
package com.bytedance.trae.kmp.artifacts.artifact

import kotlinx.serialization.Serializable

@Serializable
enum class ArtifactEnvironment {
    Remote,
    Local,
    LocalIde,
}
