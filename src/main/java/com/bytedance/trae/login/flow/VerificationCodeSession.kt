/*
 * Pairs a phone number with the elapsed-time mark in milliseconds at which a resend becomes
 * allowed.
 */
package com.bytedance.trae.login.flow

data class VerificationCodeSession(
    val phoneNumber: String,
    val resendAvailableAtElapsedRealtimeMs: Long
)
