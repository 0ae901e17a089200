/*
 * Two-value enum; an exhaustive when over it must cover both values.
 */
package com.bytedance.trae.kmp.home.automation.viewmodel

enum class AutomationDetailAccessPolicy {
    CloudEditable,
    LocalReadOnly,
}
