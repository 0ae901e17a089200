/*
 * Serializable set of cache domains an artifact can belong to.
 */
package com.bytedance.trae.kmp.artifacts.artifact

import kotlinx.serialization.Serializable

@Serializable
enum class ArtifactCacheDomain {
    Shared,
    ConversationProduct,
    MySpaceProduct
}
