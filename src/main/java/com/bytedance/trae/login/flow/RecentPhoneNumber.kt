/*
 * Pairs a phone number with its masked form for display.
 */
package com.bytedance.trae.login.flow

data class RecentPhoneNumber(
    val phoneNumber: String,
    val maskedPhoneNumber: String
)
