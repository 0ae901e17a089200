/*
 * Plain carrier of the three CMP page flags that a reader returns.
 */
package com.bytedance.trae.kmp.settings

data class CmpFeatureValues(
    val settingsDetailsEnabled: Boolean,
    val siteMessageEnabled: Boolean,
    val deviceManagementEnabled: Boolean,
)
