package com.bytedance.trae.kmp.home.myspace.data

import kotlinx.coroutines.CompletableDeferred

class DefaultMySpaceRepository : MySpaceRepository {
    private enum class MutationType { Pin, Unpin }

    // Requests and their completions that the repository handles.
    private sealed interface Event {
        /**
         * Request events carry a CompletableDeferred that the requester awaits for a Boolean
         * outcome.
         */
        data class NextPageRequested(val result: CompletableDeferred<Boolean>) : Event
        /**
         * Completion events carry the request that started the load, so each result can be matched
         * to the request it answers; the page may be null.
         */
        data class NextPageCompleted(val request: NextPageRequest, val result: MySpacePage?) : Event
        data class SearchFirstPageCompleted(val request: SearchPageRequest, val result: MySpacePage?) : Event
        data class LarkFirstPageRequested(val query: String?, val result: CompletableDeferred<Boolean>) : Event
        data class LarkNextPageRequested(val query: String?, val result: CompletableDeferred<Boolean>) : Event
        data class LarkNextPageCompleted(val request: LarkPageRequest, val result: MySpaceLarkPage?) : Event
        data class LarkFirstPageCompleted(val request: LarkPageRequest, val result: MySpaceLarkPage?) : Event
        data class LarkAuthorizationRequested(
            val provider: String,
            val result: CompletableDeferred<Boolean>,
        ) : Event
        data class MutationRequested(
            val artifactId: String,
            val type: MutationType,
            val target: MySpaceMutationTarget,
            val result: CompletableDeferred<Boolean>,
        ) : Event
        /**
         * A finished mutation reports only a success flag, with no deferred of its own.
         */
        data class MutationCompleted(
            val mutation: Mutation,
            val success: Boolean,
        ) : Event
    }

}
