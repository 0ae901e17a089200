package com.bytedance.trae.kmp.home.myspace.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only document_type, source and location may be absent; any other missing key fails decoding.
 */
@Serializable
internal data class MySpaceLarkDocumentDto(
    @SerialName("document_id") val documentId: String,
    @SerialName("document_type") val documentType: String = "",
    val title: String,
    val url: String,
    @SerialName("latest_modify_time") val latestModifyTime: Long,
    val source: String = "",
    val location: MySpaceLarkLocationDto? = null,
) {
    fun toDomain(): MySpaceArtifact? {
        // A blank url yields null, not an artifact; the url then fills two fields below.
        val documentUrl = url.takeIf { it.isNotBlank() } ?: return null
        return MySpaceArtifact(
            documentId,
            title.takeIf { it.isNotBlank() } ?: "Untitled Document",
            "text/html",
            latestModifyTime,
            0L,
            null,
            "",
            "feishu_doc",
            "html",
            null,
            documentType,
            documentUrl,
            documentUrl,
            source,
            "",
            location?.name,
        )
    }
}
