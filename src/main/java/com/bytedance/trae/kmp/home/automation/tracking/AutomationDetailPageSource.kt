/*
 * Lists where a detail page visit came from; each value is sent as page_src.
 */
package com.bytedance.trae.kmp.home.automation.tracking

enum class AutomationDetailPageSource(val value: String) {
    Conversation("conversation"),
    AutomationList("automation_list"),
}
