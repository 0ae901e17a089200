package com.bytedance.trae.kmp.home.setting.data

import kotlinx.serialization.Serializable

/**
 * A body missing clis decodes to an empty list instead of failing.
 */
@Serializable
internal data class ListClisResponseData(
    val clis: List<CliDto> = emptyList()
)
