/*
 * Request payload holding a single Type string for disconnecting a third-party token.
 */
package com.bytedance.trae.conversation.network

data class DisconnectThirdPartyTokenRequest(
    val Type: String
)
