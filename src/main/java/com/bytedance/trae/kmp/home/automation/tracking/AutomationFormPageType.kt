/*
 * Tells whether the form creates or edits a task; each value is sent as page_type.
 */
package com.bytedance.trae.kmp.home.automation.tracking

enum class AutomationFormPageType(val value: String) {
    Create("create"),
    Edit("edit"),
}
