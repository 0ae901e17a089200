/*
 * JSON wire form of the fail detail, where null defaults let missing keys decode.
 */
package com.bytedance.trae.kmp.home.automation.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * block_reason stays a raw JsonElement, so it accepts any JSON shape, unlike the string reasons.
 */
@Serializable
internal data class AutomationExecutionFailDetailDto(
  @SerialName("block_reason") val blockReason: JsonElement? = null,
  @SerialName("fail_reason") val failReason: String? = null,
  val limit: Int? = null,
  val running: Int? = null,
  @SerialName("terminate_reason") val terminateReason: String? = null,
)
