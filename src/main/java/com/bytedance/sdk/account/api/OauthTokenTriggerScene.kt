/*
 * Holds four string constants used as scene labels, and nothing else.
 */
package com.bytedance.sdk.account.api

object OauthTokenTriggerScene {
    const val COLD_START = "cold_start"
    const val FOREGROUND_SWITCH = "foreground_switch"
    const val REQUEST = "request"
    const val PRELOAD = "preload"
}
