/*
 * Two-value enum; an exhaustive when over it must handle both Cached and FreshForNavigation.
 */
package com.bytedance.trae.kmp.home.automation.viewmodel

enum class AutomationDetailDefinitionFreshness {
    Cached,
    FreshForNavigation,
}
