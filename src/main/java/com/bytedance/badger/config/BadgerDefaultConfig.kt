package com.bytedance.badger.config

/**
 * Defaults the host hands over through setDefaultConfig.
 */
data class BadgerDefaultConfig(
    val enableBadger: Boolean = true,
    val enablePreLoginReport: Boolean = true,
    val fConfig: String = "",
)
