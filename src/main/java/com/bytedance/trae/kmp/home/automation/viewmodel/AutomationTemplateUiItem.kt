package com.bytedance.trae.kmp.home.automation.viewmodel

/** 自动化模板列表项 UI 模型。 */
internal data class AutomationTemplateUiItem(
    val id: String,
    val name: String,
    val description: String?,
    val iconUrl: String?,
)
