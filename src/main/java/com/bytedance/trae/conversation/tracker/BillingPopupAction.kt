/*
 * Billing popup actions, each carrying the lowercase string value tied to it.
 */
package com.bytedance.trae.conversation.tracker

enum class BillingPopupAction(internal val value: String) {
    Close("close"),
    Primary("primary")
}
