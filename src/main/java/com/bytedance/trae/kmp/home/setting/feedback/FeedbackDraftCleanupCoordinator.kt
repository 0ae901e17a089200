/*
 * Clears the old account's stored feedback draft when an account transition removes or changes the
 * identity.
 */
package com.bytedance.trae.kmp.home.setting.feedback

class FeedbackDraftCleanupCoordinator(
    private val draftStore: FeedbackDraftStore,
) {
    fun onAccountTransition(
        oldAccount: FeedbackAccount?,
        newAccount: FeedbackAccount?,
    ) {
        val oldAccountSnapshot = oldAccount ?: return
        val oldIdentity = FeedbackIdentity.from(oldAccountSnapshot)
        val newIdentity = newAccount?.let { FeedbackIdentity.from(it) }
        // Signing out also clears the draft, while moving to an account with an equal identity
        // keeps it.
        if (newIdentity == null || newIdentity != oldIdentity) {
            draftStore.clear(oldAccountSnapshot)
        }
    }
}
