package com.bytedance.trae.kmp.home.myspace.data

import kotlinx.coroutines.CompletableDeferred

class DefaultMySpaceRepository : MySpaceRepository {
    /**
     * Sealed, so a `when` over Event is exhaustive and adding a subtype makes every such `when`
     * handle it.
     */
    private sealed interface Event {
        data class SearchFirstPageRequested(
            val query: String?,
            val result: CompletableDeferred<Boolean>,
        ) : Event

        data class SearchNextPageRequested(
            val query: String?,
            val result: CompletableDeferred<Boolean>,
        ) : Event

        /**
         * Carries the whole SearchPageRequest, so its generation and result deferred travel back
         * with the page.
         */
        data class SearchNextPageCompleted(
            val request: SearchPageRequest,
            val result: MySpacePage?,
        ) : Event
    }

    private data class NextPageRequest(
        val token: String,
        val generation: Long,
        val operationVersion: Long,
        val result: CompletableDeferred<Boolean>,
    )

    /**
     * Equality includes the deferred, which is compared by identity, so two requests match only if
     * they share it.
     */
    private data class SearchPageRequest(
        val query: String,
        val token: String?,
        val generation: Long,
        val result: CompletableDeferred<Boolean>,
    )

    private data class LarkPageRequest(
        val query: String?,
        val token: String?,
        val generation: Long,
        val result: CompletableDeferred<Boolean>,
    )

    private enum class MutationType {
        Pin,
        Unpin,
    }

    private data class Mutation(
        val operationId: Long,
        val artifactId: String,
        val type: MutationType,
        val target: MySpaceMutationTarget,
        val result: CompletableDeferred<Boolean>,
    )

    private data class MutationOverlay(
        val operationId: Long,
        val artifact: MySpaceArtifact,
    )
}
