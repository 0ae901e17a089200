/*
 * Serialized by name, so renaming Remote or Local breaks values already stored or sent.
 */
package com.bytedance.trae.kmp.artifacts.artifact

import kotlinx.serialization.Serializable

/** Where an artifact lives: the remote sandbox of a cloud session, or the user's own machine through the hub. */
@Serializable
enum class ArtifactSource {
    Remote,
    Local,
}
