/*
 * Defines string scene identifiers and one delay for security reports.
 */
package com.bytedance.trae.common.security.api

/**
 * Common report scene constants.
 */
object CommonMsReportScenes {
    const val COLD_START = "cold_start"
    const val MESSAGE = "message"
    const val DID_IID_UPDATE = "did-iid-update"
    const val LOGIN = "login"
    const val MODE_CHANGE_PREFIX = "mode_change_"
    /**
     * 30,000 milliseconds, that is 30 seconds.
     */
    const val MODE_CHANGE_DELAY_MS = 30_000L
}
