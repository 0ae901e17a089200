/*
 * Two permission states, each carrying a lowercase string code.
 */
package com.bytedance.trae.conversation.tracker

enum class SharePermissionStatus(val value: String) {
    AUTHORIZED("authorized"),
    DENIED("denied"),
}
