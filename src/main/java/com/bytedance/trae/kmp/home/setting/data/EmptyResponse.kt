package com.bytedance.trae.kmp.home.setting.data

import kotlinx.serialization.Serializable

/**
 * ok defaults to null, so a body without that field still decodes.
 */
@Serializable
data class EmptyResponse(
    val ok: Boolean? = null
)
