package com.bytedance.trae.kmp.home.tasks

/**
 * A task-domain request the server refused as unauthorized (HTTP 401).
 */
internal class TaskDomainUnauthorizedException(
    val status: Int = 401,
) : IllegalStateException("task domain request unauthorized: $status")
