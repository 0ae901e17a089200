/*
 * Describes one decoded page of contact results, with optional flags, source statuses, missing
 * scope names, a request id and a token for fetching the next page.
 */
package com.bytedance.trae.kmp.inputcontext.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only items has no default, so a default Json decoder requires its key, even as null; every other
 * field takes its default when absent.
 */
@Serializable
data class LarkContactsPageDto(
    val items: List<LarkContactDto>?,
    val partial: Boolean = false,
    val truncated: Boolean = false,
    val sources: LarkContactsSourceStatusesDto? = null,
    @SerialName("missing_scopes") val missingScopes: List<String> = emptyList(),
    @SerialName("request_id") val requestId: String? = null,
    @SerialName("next_page_token") val nextPageToken: String? = null,
)
