/*
 * Stores one past phone login with its type and time.
 */
package com.bytedance.trae.login.flow

data class RecentPhoneLoginRecord(
    val phoneNumber: String,
    val loginType: Int,
    val loginTimeMillis: Long
)
