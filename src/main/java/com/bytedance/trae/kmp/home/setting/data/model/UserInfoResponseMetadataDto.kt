package com.bytedance.trae.kmp.home.setting.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/** The user-info envelope's ResponseMetadata; a present Error means the request failed. */
@Serializable
data class UserInfoResponseMetadataDto(
    @SerialName("Error") val error: JsonElement? = null,
)
