package com.bytedance.trae.im.service

/** The kind of agent a conversation runs on: the IDE, a local CLI, or the cloud. */
enum class CliType(val value: String) {
    IDE("local_ide"),
    LOCAL("local"),
    REMOTE("remote"),
}
