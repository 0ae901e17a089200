/*
 * Holds the remaining credit count as a Long and a flag marking the balance infinite.
 */
package com.bytedance.trae.kmp.home.setting.account.model

data class CreditsBalance(
    val remaining: Long,
    val infinite: Boolean,
)
