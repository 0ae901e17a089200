/*
 * Triggers a preload on the shared Git remote repository instance.
 */
package com.bytedance.trae.conversation

import com.bytedance.trae.conversation.network.GitRemoteRepository

class GitRemotePreloadAction {
  suspend operator fun invoke() {
    GitRemoteRepository.instance.preload()
  }
}
