/*
 * Gson writes each constant as its value string, and Conversation.isLocal compares environment
 * against those same values.
 */
package com.bytedance.trae.im.service

import com.google.gson.annotations.SerializedName

/** The kind of agent a conversation runs on: the IDE, a local CLI, or the cloud. */
enum class CliType(val value: String) {
    @SerializedName("local_ide") IDE("local_ide"),
    @SerializedName("local") LOCAL("local"),
    @SerializedName("remote") REMOTE("remote"),
}
