/*
 * Billing popup show sources, each mapped to the string value used for it.
 */
package com.bytedance.trae.conversation.tracker

enum class BillingPopupShowSource(val value: String) {
    Normal("normal"),
    Restored("restored")
}
