package com.bytedance.trae.kmp.home.myspace.data

import kotlinx.coroutines.CompletableDeferred

class DefaultMySpaceRepository : MySpaceRepository {
    private val baselineMutationOverlays = mutableMapOf<String, MutationOverlay>()
    private val searchMutationOverlays = mutableMapOf<String, MutationOverlay>()

    private enum class MutationType {
        Pin,
        Unpin,
    }

    private data class ConnectorAuthRequest(
        val provider: String,
        val result: CompletableDeferred<Boolean>,
    )

    private sealed interface Event {
        data class FeishuRefreshCompleted(
            val artifactIds: Set<String>,
            val shouldMerge: Boolean,
            val results: List<FeishuRefreshPatch>,
        ) : Event

        data class FirstPageCompleted(
            val generation: Long,
            val operationVersion: Long,
            val result: MySpacePage?,
        ) : Event

        data class FirstPageRequested(
            val resetAllOverlays: Boolean,
            val result: CompletableDeferred<Boolean>,
        ) : Event

        data class LarkAuthorizationCompleted(
            val request: ConnectorAuthRequest,
            val authorized: Boolean,
        ) : Event
    }

    // Drops overlays the remote snapshot already confirms, then lays the remaining
    // overlays over the remote artifacts.
    private fun reconcileSnapshot(
        remoteArtifacts: List<MySpaceArtifact>,
        requestOperationVersion: Long,
        consumeConfirmedOverlays: Boolean,
    ): List<MySpaceArtifact> {
        if (consumeConfirmedOverlays) {
            val remoteById = remoteArtifacts.associateBy { artifact -> artifact.id }
            // An overlay is dropped only when its operation is no newer than the request and the
            // remote pin state already matches. Newer overlays survive a stale snapshot. An
            // overlay whose artifact is absent remotely is kept, because null never equals a
            // Boolean.
            baselineMutationOverlays.entries.removeAll { (artifactId, overlay) ->
                overlay.operationId <= requestOperationVersion &&
                    remoteById[artifactId]?.isPinned == overlay.artifact.isPinned
            }
        }

        val reconciled = linkedMapOf<String, MySpaceArtifact>()
        remoteArtifacts.forEach { artifact -> reconciled[artifact.id] = artifact }
        // Overlays win over remote data. A replaced key keeps its remote position, and an overlay
        // for an artifact missing remotely is appended at the end.
        baselineMutationOverlays.values.forEach { overlay ->
            reconciled[overlay.artifact.id] = overlay.artifact
        }
        return reconciled.values.toList()
    }

    // Search results only take overlays for artifacts that are already present.
    private fun reconcileSearchSnapshot(remoteArtifacts: List<MySpaceArtifact>): List<MySpaceArtifact> {
        val reconciled = linkedMapOf<String, MySpaceArtifact>()
        remoteArtifacts.forEach { artifact -> reconciled[artifact.id] = artifact }
        // Overlays for artifacts outside the results are skipped, so a search never gains items it
        // did not match.
        searchMutationOverlays.values.forEach { overlay ->
            if (reconciled.containsKey(overlay.artifact.id)) {
                reconciled[overlay.artifact.id] = overlay.artifact
            }
        }
        return reconciled.values.toList()
    }

    private fun adjustedPinnedCount(
        page: MySpacePage,
        artifacts: List<MySpaceArtifact>,
    ): Long {
        val originalById = page.items.associate { artifact -> artifact.id to artifact.isPinned }
        val currentById = artifacts.associate { artifact -> artifact.id to artifact.isPinned }
        // Only overlays whose pin state differs from the page count. For example, pinnedCount 3
        // plus one overlay pinning an unpinned item gives 4.
        val overlayDelta = baselineMutationOverlays.values.fold(0L) { delta, overlay ->
            val originalPinned = originalById[overlay.artifact.id] ?: false
            // An artifact absent from the current list counts as unchanged and adds 0.
            val currentPinned = currentById[overlay.artifact.id] ?: originalPinned
            delta + when {
                currentPinned && !originalPinned -> 1L
                !currentPinned && originalPinned -> -1L
                else -> 0L
            }
        }
        return (page.pinnedCount + overlayDelta).coerceAtLeast(0)
    }

    private fun adjustedSearchPinnedCount(
        page: MySpacePage,
        artifacts: List<MySpaceArtifact>,
    ): Long {
        val originalVisiblePinnedCount = page.items.count { artifact -> artifact.isPinned }.toLong()
        val currentVisiblePinnedCount = artifacts.count { artifact -> artifact.isPinned }.toLong()
        // This counts only visible items. For example, pinnedCount 5 with 2 shown pinned, of which
        // 1 remains pinned, gives 4.
        return (page.pinnedCount + currentVisiblePinnedCount - originalVisiblePinnedCount).coerceAtLeast(0)
    }

    private fun mutationPath(artifactId: String): String {
        return "$MySpacePath/${encodePathSegment(artifactId)}/pin"
    }

    // Percent-encodes every UTF-8 byte outside the unreserved URL character set.
    private fun encodePathSegment(value: String): String {
        val encoded = StringBuilder()
        value.encodeToByteArray().forEach { byte ->
            val char = byte.toInt() and 0xff
            val isUnreserved =
                char in 'a'.code..'z'.code ||
                    char in 'A'.code..'Z'.code ||
                    char in '0'.code..'9'.code ||
                    char == '-'.code ||
                    char == '_'.code ||
                    char == '.'.code ||
                    char == '~'.code
            if (isUnreserved) {
                encoded.append(char.toChar())
            } else {
                encoded.append('%')
                encoded.append("0123456789ABCDEF"[char ushr 4])
                encoded.append("0123456789ABCDEF"[char and 0x0f])
            }
        }
        return encoded.toString()
    }

    // Replaces the mutated artifact; a pin also moves it to the front of the list.
    private fun List<MySpaceArtifact>.applyBaselineMutation(
        updatedArtifact: MySpaceArtifact,
        mutation: Mutation,
    ): List<MySpaceArtifact> {
        val artifactsWithUpdate = map { artifact ->
            if (artifact.id == mutation.artifactId) updatedArtifact else artifact
        }
        return when (mutation.type) {
            // A pin puts the artifact first even if the list lacked it. An unpin never adds a
            // missing artifact.
            MutationType.Pin -> listOf(updatedArtifact) +
                artifactsWithUpdate.filterNot { artifact -> artifact.id == mutation.artifactId }
            MutationType.Unpin -> artifactsWithUpdate
        }
    }

    /**
     * A blank token becomes null. Tokens are never trimmed, but queries are.
     */
    private fun String?.normalizedToken(): String? = this?.takeIf { it.isNotBlank() }

    private fun String?.normalizedQuery(): String? = this?.trim()?.takeIf { it.isNotEmpty() }

    companion object {
        private const val MySpacePath = "/api/remote/v1/my_space/artifacts"
    }
}
