/*
 * Manages a conversation's attachment drafts by funnelling every change through one unlimited
 * command channel drained by a single coroutine, so the entry map, owner and callback are only
 * touched inside that loop. Public methods enqueue commands; the suspending variants also wait on
 * a CompletableDeferred that completes once the command, or the upload it starts, is finished.
 * Uploads run as children of a supervisor job and report back by sending UploadFinished into the
 * same channel. Readers on any thread see an immutable PublishedState that publish() replaces
 * after each change.
 */
package com.bytedance.trae.conversation.attachment

import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

internal class ConversationAttachmentCoordinator(
    private val engine: AttachmentUploadEngine,
    scope: CoroutineScope,
    private val uploadContext: CoroutineContext = EmptyCoroutineContext,
) {
    /**
     * Insertion-ordered, so published drafts keep the order in which they were added.
     */
    private val entries = LinkedHashMap<String, Entry>()
    /**
     * Unlimited capacity lets the non-suspending methods use trySend without hitting a full
     * buffer; after dispose cancels the channel, those sends fail silently.
     */
    private val commands = Channel<Command>(capacity = Channel.UNLIMITED)

    private val disposed = AtomicBoolean()
    /**
     * Stamped onto each Add when it is enqueued; close and dispose increment it so that Adds still
     * waiting in the queue are dropped.
     */
    private val generation = AtomicLong()
    /**
     * A child of the caller scope's Job, so cancelling that scope stops the loop and uploads;
     * being a supervisor, one failed upload does not cancel the command loop or its sibling
     * uploads.
     */
    private val coordinatorJob = SupervisorJob(scope.coroutineContext[Job])
    private val coordinatorScope = CoroutineScope(scope.coroutineContext + coordinatorJob)

    private var ownerId: String? = null
    private var callback: ((AttachmentDraft) -> Unit)? = null

    /**
     * Replaced as a whole rather than mutated, so readers never see a half-updated list.
     */
    @Volatile
    private var publishedState: PublishedState = PublishedState()

    init {
        // The only consumer; it stops when the channel or coordinatorJob is cancelled.
        coordinatorScope.launch {
            for (command in commands) handle(command)
        }
    }

    /**
     * True for an empty list; for example, drafts in states [Ready, Uploading] give false.
     */
    val canSubmit: Boolean
        get() = publishedState.drafts.all { it.state == AttachmentState.Ready }

    /**
     * Binding an id that differs from the current owner clears every existing entry (see
     * bindOwnerNow).
     */
    fun bindOwner(id: String, onUpdate: (AttachmentDraft) -> Unit) {
        commands.trySend(Command.BindOwner(id, onUpdate))
    }

    suspend fun add(candidate: AttachmentCandidate, mode: AttachmentMode) {
        // Resumes once the upload result is applied, or at once if the Add is dropped or has no
        // route.
        awaitCommand { Command.Add(candidate, mode, generation.get(), it) }
    }

    fun addAsync(candidate: AttachmentCandidate, mode: AttachmentMode) {
        commands.trySend(Command.Add(candidate, mode, generation.get(), completion = null))
    }

    suspend fun retry(id: String) {
        awaitCommand { Command.Retry(id, it) }
    }

    fun retryAsync(id: String) {
        commands.trySend(Command.Retry(id, completion = null))
    }

    fun remove(id: String) {
        commands.trySend(Command.Remove(id))
    }

    /**
     * The generation bump happens on the calling thread, before Close is handled, so Adds queued
     * earlier are already stale.
     */
    fun close() {
        if (disposed.get()) return
        generation.incrementAndGet()
        commands.trySend(Command.Close)
    }

    /**
     * compareAndSet lets only the first call proceed. Because the loop is being cancelled, cleanup
     * uses the ids from the last published snapshot rather than the loop-owned entry map.
     */
    fun dispose() {
        if (!disposed.compareAndSet(false, true)) return
        generation.incrementAndGet()
        val ids = publishedState.drafts.map { it.id }
        publishedState = PublishedState()
        commands.cancel()
        coordinatorJob.cancel()
        ids.forEach { id ->
            engine.cancel(id)
            engine.cleanup(id)
        }
    }

    fun snapshot(): List<AttachmentDraft> = publishedState.drafts

    fun localPreviewReference(id: String): String? =
        publishedState.localPreviewReferences[id]

    /**
     * The deferred is a child of coordinatorJob, so dispose cancels it and the pending await
     * throws instead of hanging.
     */
    private suspend fun awaitCommand(command: (CompletableDeferred<Unit>) -> Command) {
        if (disposed.get()) return
        val completion = CompletableDeferred<Unit>(coordinatorJob)
        commands.send(command(completion))
        completion.await()
    }

    private fun handle(command: Command) {
        when (command) {
            is Command.BindOwner -> bindOwnerNow(command)
            is Command.Add -> addNow(command)
            is Command.Retry -> retryNow(command)
            is Command.UploadFinished -> uploadFinishedNow(command)
            is Command.Remove -> removeNow(command.id)
            Command.Close -> closeNow()
        }
    }

    private fun bindOwnerNow(command: Command.BindOwner) {
        // Rebinding the same id only swaps the callback and keeps the entries.
        if (ownerId != null && ownerId != command.id) removeAllNow()
        ownerId = command.id
        callback = command.onUpdate
    }

    private fun addNow(command: Command.Add) {
        val candidate = command.candidate
        // Adds queued before a close/dispose carry an older generation and are dropped.
        if (command.generation != generation.get() ||
            candidate.id.isBlank() ||
            entries.containsKey(candidate.id)
        ) {
            command.completion?.complete(Unit)
            return
        }

        // A null route records the draft as Error, starts no upload, and completes the caller
        // immediately.
        val route = route(candidate, command.mode)
        val entry = Entry(
            candidate = candidate,
            mode = command.mode,
            draft = AttachmentDraft(
                id = candidate.id,
                fileName = candidate.fileName,
                mimeType = candidate.mimeType,
                fileSize = candidate.fileSize,
                mode = command.mode,
                state = if (route == null) AttachmentState.Error else AttachmentState.Uploading,
                uploadRoute = route,
            ),
        )
        entries[candidate.id] = entry
        publish()
        notify(entry)

        val deferred = command.completion
        if (route == null) deferred?.complete(Unit) else startUpload(entry, route, deferred)
    }

    private fun retryNow(command: Command.Retry) {
        val entry = entries[command.id]
        // Only retryable Failed drafts are retried; Error, Ready and Uploading drafts are left
        // alone.
        val route = if (entry?.draft?.state == AttachmentState.Failed) {
            route(entry.candidate, entry.mode)
        } else {
            null
        }
        if (entry == null || route == null) {
            command.completion?.complete(Unit)
            return
        }
        entry.draft = entry.draft.copy(state = AttachmentState.Uploading)
        publish()
        notify(entry)
        startUpload(entry, route, command.completion)
    }

    private fun startUpload(
        entry: Entry,
        route: UploadRoute,
        deferred: CompletableDeferred<Unit>?,
    ) {
        if (disposed.get()) {
            deferred?.cancel()
            return
        }
        // Only the engine call runs off the loop; the result comes back as a command, so draft
        // state is still mutated only by the loop.
        entry.uploadJob = coordinatorScope.launch(uploadContext) {
            try {
                val result = engine.upload(entry.candidate, route)
                commands.send(Command.UploadFinished(entry, result, deferred))
            } catch (error: CancellationException) {
                deferred?.cancel(error)
                throw error
            }
        }
        // Covers cancellation before the body starts, where the catch block would never run.
        entry.uploadJob?.invokeOnCompletion { cause ->
            if (cause is CancellationException) deferred?.cancel(cause)
        }
    }

    private fun uploadFinishedNow(command: Command.UploadFinished) {
        val entry = command.entry
        // The identity check discards results for an entry that was removed, or removed and
        // re-added under the same id, while still completing its waiter.
        if (entries[entry.candidate.id] === entry) {
            entry.uploadJob = null
            entry.draft = when (val result = command.result) {
                is AttachmentUploadResult.Success -> entry.draft.copy(
                    state = AttachmentState.Ready,
                    remoteUri = result.remoteUri,
                )
                is AttachmentUploadResult.Failed -> entry.draft.copy(
                    state = if (result.retryable) {
                        AttachmentState.Failed
                    } else {
                        AttachmentState.Error
                    },
                )
            }
            publish()
            notify(entry)
        }
        command.completion?.complete(Unit)
    }

    private fun removeNow(id: String) {
        // Published before the cleanup calls, so readers stop seeing the draft even while the
        // engine is cancelling.
        val entry = entries.remove(id) ?: return
        publish()
        entry.uploadJob?.cancel()
        engine.cancel(id)
        engine.cleanup(id)
    }

    private fun closeNow() {
        removeAllNow()
        // With no owner left, the next bindOwner does not trigger another removeAllNow.
        ownerId = null
        callback = null
    }

    private fun removeAllNow() {
        val removed = entries.values.toList()
        entries.clear()
        publish()
        removed.forEach {
            it.uploadJob?.cancel()
            engine.cancel(it.candidate.id)
            engine.cleanup(it.candidate.id)
        }
    }

    private fun publish() {
        // After dispose, a loop step still in flight can only publish the empty state.
        publishedState = if (disposed.get()) {
            PublishedState()
        } else {
            PublishedState(
                drafts = entries.values.map { it.draft },
                localPreviewReferences = entries.mapValues { it.value.candidate.localUri },
            )
        }
    }

    private fun notify(entry: Entry) {
        if (!disposed.get() && ownerId != null) callback?.invoke(entry.draft)
    }

    /**
     * Work mode always uses WorkAttachment; otherwise images use CodeImage. For example,
     * CodeRemote with "image/png" gives CodeImage, CodeRemote with "application/pdf" gives
     * WorkAttachment, and any other non-image case gives null.
     */
    private fun route(candidate: AttachmentCandidate, mode: AttachmentMode): UploadRoute? = when {
        mode == AttachmentMode.Work -> UploadRoute.WorkAttachment
        candidate.mimeType.startsWith("image/") -> UploadRoute.CodeImage
        mode == AttachmentMode.CodeRemote -> UploadRoute.WorkAttachment
        else -> null
    }

    private sealed interface Command {
        data class BindOwner(
            val id: String,
            val onUpdate: (AttachmentDraft) -> Unit,
        ) : Command

        data class Add(
            val candidate: AttachmentCandidate,
            val mode: AttachmentMode,
            val generation: Long,
            val completion: CompletableDeferred<Unit>?,
        ) : Command

        data class Retry(val id: String, val completion: CompletableDeferred<Unit>?) : Command
        data class UploadFinished(
            val entry: Entry,
            val result: AttachmentUploadResult,
            val completion: CompletableDeferred<Unit>?,
        ) : Command

        data class Remove(val id: String) : Command
        data object Close : Command
    }

    /**
     * The draft and job are mutable and changed only on the loop; uploadFinishedNow compares
     * entries by reference, not by value.
     */
    private data class Entry(
        val candidate: AttachmentCandidate,
        val mode: AttachmentMode,
        var draft: AttachmentDraft,
        var uploadJob: Job? = null,
    )

    /**
     * localPreviewReferences maps draft id to the candidate's localUri.
     */
    private data class PublishedState(
        val drafts: List<AttachmentDraft> = emptyList(),
        val localPreviewReferences: Map<String, String?> = emptyMap(),
    )
}
