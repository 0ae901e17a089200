package com.bytedance.trae.kmp.home.setting.feedback

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class FeedbackDraftLifecycle(
    ownerScope: CoroutineScope,
    repositoryDispatcher: CoroutineDispatcher = Dispatchers.Default
) {
    private var observer: FeedbackDomainObserver = NoopFeedbackDomainObserver
    /**
     * The store is built once with this forwarder, so swapping the observer later reaches the
     * store without rebuilding it.
     */
    private val forwardingObserver = object : FeedbackDomainObserver {
        override fun onDraftSnapshot(identity: String, json: String) {
            observer.onDraftSnapshot(identity, json)
        }

        override fun onDraftCleared(identity: String) {
            observer.onDraftCleared(identity)
        }

        override fun onUploadCallbackIgnored(mediaId: String) {
            observer.onUploadCallbackIgnored(mediaId)
        }

        override fun onALogUpload(scene: String, startTimeMillis: Long, endTimeMillis: Long) {
            observer.onALogUpload(scene, startTimeMillis, endTimeMillis)
        }
    }

    private val coordinator = FeedbackDraftCoordinator(
        draftStore = DefaultFeedbackDraftStore(observer = forwardingObserver),
        ownerScope = ownerScope,
        repositoryDispatcher = repositoryDispatcher
    )

    fun onAccountTransition(
        oldAccount: FeedbackAccount?,
        newAccount: FeedbackAccount?,
        observer: FeedbackDomainObserver = NoopFeedbackDomainObserver
    ): FeedbackDraftTransitionReceipt {
        // A real observer is swapped in before queueing, so events from this transition go to the
        // one passed here.
        return coordinator(observer).enqueueAccountTransition(oldAccount, newAccount)
    }

    fun coordinator(
        observer: FeedbackDomainObserver = NoopFeedbackDomainObserver
    ): FeedbackDraftCoordinator {
        // A call replaces the shared observer only when it passes a real one; the no-op default
        // keeps the observer registered earlier.
        if (observer !== NoopFeedbackDomainObserver) this.observer = observer
        return coordinator
    }

    fun close() {
        coordinator.close()
    }
}
