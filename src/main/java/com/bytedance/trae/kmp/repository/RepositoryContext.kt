package com.bytedance.trae.kmp.repository

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

/** Runs a repository's work on its dispatcher. */
suspend fun <T> withRepositoryContext(
    dispatcher: CoroutineDispatcher,
    block: suspend CoroutineScope.() -> T,
): T = withContext(dispatcher, block)
