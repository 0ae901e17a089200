/*
 * Removes a conversation's cached detail from the repository, then recursively deletes the app
 * cache subdirectory named after the conversation id.
 */
package com.bytedance.trae.home.solo.task

import android.app.Application
import java.io.File

private class DeleteConversationJob(
    private val viewModel: TaskViewModel,
    private val conversationId: String,
) {
    fun run() {
        viewModel.conversationDetailCacheRepository.deleteByConversationId(conversationId)
        val cacheDir = File(viewModel.getApplication<Application>().cacheDir, conversationId)
        cacheDir.deleteRecursively()
    }
}
