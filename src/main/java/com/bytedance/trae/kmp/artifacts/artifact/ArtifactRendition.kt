/*
 * Serializable choice of rendition, with Original as its only value.
 */
package com.bytedance.trae.kmp.artifacts.artifact

import kotlinx.serialization.Serializable

/**
 * Requested artifact rendition.
 */
@Serializable
public enum class ArtifactRendition {
    Original,
}
