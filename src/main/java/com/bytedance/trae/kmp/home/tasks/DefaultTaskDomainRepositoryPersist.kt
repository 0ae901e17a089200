/*
 * Runs a non-suspending persist block directly inside a suspending call.
 */
package com.bytedance.trae.kmp.home.tasks

private suspend fun runPersistBlock(block: () -> Unit) {
    block()
}
