/*
 * Serializable holder for automation template DTOs; items defaults to an empty list when the field
 * is absent.
 */
package com.bytedance.trae.kmp.home.automation.data

import kotlinx.serialization.Serializable

@Serializable
data class AutomationTemplateListDataDto(
    val items: List<AutomationTemplateDto> = emptyList()
)
