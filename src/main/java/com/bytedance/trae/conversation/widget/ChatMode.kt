/*
 * Mode choices the input offers, each carrying its server-side name.
 */
package com.bytedance.trae.conversation.widget

/** The conversation's mode as the input offers it; value is the server's mode name. */
enum class ChatMode(val value: String) {
    CODE("code"),
    MTC("work"),
}
