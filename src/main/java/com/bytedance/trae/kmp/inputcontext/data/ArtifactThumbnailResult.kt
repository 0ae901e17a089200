/*
 * Three-way outcome of a thumbnail load, with a payload each for failure, absence and success.
 */
package com.bytedance.trae.kmp.inputcontext.data

sealed class ArtifactThumbnailResult {
    data class Failure(
        val error: DataFailure,
    ) : ArtifactThumbnailResult()

    data class Unavailable(
        val reason: DataUnavailableReason,
    ) : ArtifactThumbnailResult()

    /**
     * The generated equals and hashCode compare this ByteArray by identity, not by contents.
     */
    data class Success(
        val bytes: ByteArray,
        val contentType: String? = null,
    ) : ArtifactThumbnailResult()
}
