/*
 * Lists the solo chat modes with the string value each carries.
 */
package com.bytedance.trae.conversation.tracker

enum class SoloChatMode(val value: String) {
    WORK("work"),
    CODE("code"),
    DEFAULT("default"),
}
