/*
 * Outcomes a popup eligibility check can report for an activity.
 */
package com.bytedance.trae.conversation.marketing

enum class CommercialActivityPopupAvailability {
    Eligible,
    CoolingDown,
    Consumed,
    Ineligible,
}
