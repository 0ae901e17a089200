package com.bytedance.trae.kmp.repository

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob

/**
 * A repository's own scope on [dispatcher]: a supervisor child of this owner scope, so it ends
 * with the owner, while cancelling it or a failing child leaves the owner running.
 */
fun CoroutineScope.repositoryScope(dispatcher: CoroutineDispatcher): CoroutineScope =
    CoroutineScope(coroutineContext + SupervisorJob(coroutineContext[Job]) + dispatcher)
