/*
 * Describes how an artifact is cached: the domain that holds it and an optional validator. It is
 * serializable, and by default it uses the shared domain with no validator.
 */
package com.bytedance.trae.kmp.artifacts.artifact

import kotlinx.serialization.Serializable

@Serializable
data class ArtifactCachePolicy(
    val domain: ArtifactCacheDomain = ArtifactCacheDomain.Shared,
    val validator: ArtifactCacheValidator? = null,
) {
    /**
     * Keeps the shared domain and sets only the validator.
     */
    constructor(validator: ArtifactCacheValidator?) : this(domain = ArtifactCacheDomain.Shared, validator = validator)

    companion object {
        val Default: ArtifactCachePolicy = ArtifactCachePolicy()
    }
}

/** Conversation products are kept per conversation and fetched again once the file changed. */
fun conversationProductCachePolicy(modifiedAtMillis: Long): ArtifactCachePolicy =
    ArtifactCachePolicy(ArtifactCacheDomain.ConversationProduct, ArtifactCacheValidator(modifiedAtMillis = modifiedAtMillis))
