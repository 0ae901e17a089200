/*
 * One page of artifact items; nextPageToken defaults to null.
 */
package com.bytedance.trae.kmp.inputcontext.data

data class ArtifactsPage(
    val items: List<ArtifactItem>,
    val nextPageToken: String? = null,
)
