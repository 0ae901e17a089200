/*
 * Models which model an automation uses: Auto has no display name, while BuiltIn and Custom carry
 * both names, and Custom also keeps the full custom model.
 */
package com.bytedance.trae.kmp.home.automation.viewmodel

import com.bytedance.trae.kmp.home.automation.data.AutomationCustomModel

sealed interface AutomationModelSelection {
    val modelName: String
    val displayName: String?

    data object Auto : AutomationModelSelection {
        // Both names are fixed, so every Auto value is the same singleton and carries no data.
        override val modelName: String = ""
        override val displayName: String? = null
    }

    data class BuiltIn(
        override val modelName: String,
        override val displayName: String,
    ) : AutomationModelSelection

    data class Custom(
        override val modelName: String,
        override val displayName: String,
        val customModel: AutomationCustomModel,
    ) : AutomationModelSelection
}
