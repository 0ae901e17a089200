/*
 * Inputs to DeviceSwitchTipPolicy; a null conversation flag suppresses tips just as true does.
 */
package com.bytedance.trae.conversation.devices.switchtip

internal data class DeviceSwitchTipState(
    val hasRegisteredWork: Boolean,
    val hasRegisteredIde: Boolean,
    val hasLocalWorkConversation: Boolean?,
    val hasLocalCodeConversation: Boolean?
)
