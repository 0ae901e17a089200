package com.bytedance.trae.conversation.network

/** A model the server offers: its name and whether it has a MAX mode. */
data class RemoteModelItem(
    val name: String,
    val hasMaxCapability: Boolean = false,
)
