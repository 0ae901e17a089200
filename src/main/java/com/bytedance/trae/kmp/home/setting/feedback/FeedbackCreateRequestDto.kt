/*
 * Describes the JSON body for creating a feedback issue with kotlinx.serialization: properties
 * marked with SerialName use snake_case keys, and the rest keep their camelCase property names.
 */
package com.bytedance.trae.kmp.home.setting.feedback

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The session, model and error fields default to null, so a caller can omit them. userConfig,
 * packageType and commonParam have no defaults and must always be supplied.
 */
@Serializable
internal data class FeedbackCreateRequestDto(
    @SerialName("issue_type") val issueType: String,
    @SerialName("issue_description") val issueDescription: String,
    @SerialName("issue_assets") val issueAssets: List<FeedbackCreateAssetDto>,
    @SerialName("contact_info") val contactInfo: String,
    val sessionId: String? = null,
    val errorCode: String? = null,
    val model: String? = null,
    val modelStrategy: String? = null,
    val replyToMessageId: String? = null,
    val errorMessage: String? = null,
    val agentType: String? = null,
    @SerialName("user_config") val userConfig: Map<String, String>,
    val packageType: String,
    @SerialName("common_param") val commonParam: FeedbackCommonParamDto,
)
