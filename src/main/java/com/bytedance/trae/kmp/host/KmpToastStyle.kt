/*
 * Names three toast styles passed to the host handler's toast methods.
 */
package com.bytedance.trae.kmp.host

enum class KmpToastStyle {
    Default,
    NavigationOverlay,
    BelowNavigation,
}
