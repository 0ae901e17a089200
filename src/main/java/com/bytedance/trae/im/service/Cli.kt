package com.bytedance.trae.im.service

/** A device (CLI) of the account: its id, name, kind (local, local_ide, remote), status and versions. */
data class Cli(
    val id: String? = null,
    val name: String? = null,
    val type: String? = null,
    val status: String? = null,
    val registeredAt: String? = null,
    val ideVersion: String? = null,
)
