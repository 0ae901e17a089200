/*
 * Runs a feedback form session. User actions, picked media, upload callbacks, network results and
 * save timers become Event values on one unlimited channel, and a single coroutine applies them in
 * order through reduce. The session first opens the stored draft, or an empty one if opening
 * throws, restores the form from it and replays any events queued meanwhile. Picked media are
 * validated, shown as uploading and sent either with a per-item consumer credential or through a
 * batch of enterprise signed URLs. Each upload and submit carries an attempt number, so late
 * results for removed, retried or closed items are dropped. Form edits are saved on a delayed
 * tick, while upload results and removals save at once, and a successful submit clears the draft
 * and emits a one-shot effect.
 */
package com.bytedance.trae.kmp.home.setting.feedback

import com.bytedance.trae.kmp.home.setting.viewmodel.FeedbackAction
import com.bytedance.trae.kmp.home.setting.viewmodel.FeedbackEffect
import com.bytedance.trae.kmp.home.tasks.TaskDomainRepository
import com.bytedance.trae.kmp.repository.repositoryScope

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow

class DefaultFeedbackSessionRepository(
    private val account: FeedbackAccount,
    private val remote: FeedbackRepository,
    private val draftRepository: FeedbackDraftRepository,
    mediaSessionFactory: FeedbackMediaSessionFactory,
    private val alogUploader: FeedbackALogUploader,
    private val observer: FeedbackDomainObserver,
    ownerScope: CoroutineScope,
    repositoryDispatcher: CoroutineDispatcher = Dispatchers.Default,
    private val nowMillis: () -> Long,
    private val taskDomainRepository: TaskDomainRepository? = null,
) : FeedbackSessionRepository {
    private val scope = ownerScope.repositoryScope(repositoryDispatcher)
    private val mediaSession = mediaSessionFactory.create()
    /**
     * Unlimited capacity lets the non-suspending entry points and upload callbacks enqueue with
     * trySend without capacity limiting what is accepted.
     */
    private val events = Channel<Event>(Channel.UNLIMITED)
    /**
     * Carries one-shot effects such as SubmissionSucceeded, separate from the state stream.
     */
    private val effectChannel = Channel<FeedbackEffect>(Channel.BUFFERED)
    private val _state = MutableStateFlow(FeedbackDomainState())
    override val state: StateFlow<FeedbackDomainState> = _state.asStateFlow()
    override val effects: Flow<FeedbackEffect> = effectChannel.receiveAsFlow()

    /**
     * Maps a media id to its current attempt number and the cancellable handle of its in-flight
     * work; an entry missing or with another attempt marks any incoming result as stale.
     */
    private val uploadTasks = mutableMapOf<String, ActiveUpload>()
    /**
     * Holds events that arrive before DraftOpened; they are replayed in arrival order once the
     * draft is restored.
     */
    private val pendingEvents = ArrayDeque<Event>()
    private var initialized = false
    /**
     * One counter shared by uploads and submits, so each attempt number is issued once; for
     * example, the first upload gets 1 and a later submit gets 2.
     */
    private var nextAttempt = 0L
    private var draftSession: FeedbackDraftSession? = null
    private var pickTask: FeedbackCancellable? = null
    /**
     * The attempt number of the submit in flight, or null; results carrying any other number are
     * ignored.
     */
    private var submitAttempt: Long? = null
    /**
     * True while a delayed DraftSaveTick is pending, so rapid edits schedule only one save.
     */
    private var draftSaveTickScheduled = false
    private var draftDirty = false
    /**
     * Once set, blocks any further draft saves so the cleared draft is not written again.
     */
    private var submittedSuccessfully = false

    /**
     * Volatile because dispatch and onMediaPicked read it on the caller's thread, outside the
     * event loop.
     */
    @Volatile
    private var closed = false

    init {
        // The single consumer: events are reduced one at a time in channel order.
        scope.launch {
            for (event in events) {
                reduce(event)
            }
        }
        // Opening the draft runs concurrently with the loop; until its DraftOpened arrives, reduce
        // queues everything else.
        scope.launch {
            try {
                events.send(Event.DraftOpened(draftRepository.open(account)))
            } catch (throwable: CancellationException) {
                throw throwable
            } catch (_: Throwable) {
                // Any other failure falls back to an empty session, so the loop still initializes
                // and the form works without a stored draft.
                events.send(Event.DraftOpened(emptyDraftSession()))
            }
        }
    }

    /**
     * Non-blocking entry point; the action is applied later on the event loop, not on the caller's
     * thread.
     */
    override fun dispatch(action: FeedbackAction) {
        if (closed) return
        events.trySend(Event.ActionRequested(action))
    }

    override fun onMediaPicked(media: List<FeedbackPickedMedia>) {
        if (closed) return
        events.trySend(Event.MediaPicked(media))
    }

    override fun close() {
        closeSession()
    }

    private fun reduce(event: Event) {
        // A close before the draft is opened drops the queued events and closes right away instead
        // of queuing the close itself.
        if (!initialized && event is Event.CloseRequested) {
            initialized = true
            pendingEvents.clear()
            closeSession()
            return
        }
        // Events arriving before the draft is opened are queued and replayed afterwards.
        if (!initialized && event !is Event.DraftOpened) {
            pendingEvents.addLast(event)
            return
        }
        // After closing, every event except CloseRequested is dropped; dropped upload results are
        // still reported to the observer.
        if (closed && event !is Event.CloseRequested) {
            if (event is Event.UploadCompleted) ignored(event.mediaId)
            return
        }
        when (event) {
            is Event.DraftOpened -> {
                restoreDraft(event.session)
                initialized = true
                // Replay goes back through reduce with initialized now true, so queued events are
                // handled as if they had arrived after the draft.
                while (pendingEvents.isNotEmpty()) reduce(pendingEvents.removeFirst())
            }
            is Event.ActionRequested -> handleAction(event.action)
            is Event.MediaPicked -> addMedia(event.media)
            is Event.ConsumerCredentialLoaded -> handleCredential(event)
            is Event.EnterpriseUrlsLoaded -> handleEnterpriseUrls(event)
            is Event.UploadCompleted -> handleUploadCompleted(event)
            is Event.SubmitCompleted -> handleSubmitCompleted(event)
            Event.DraftSaveTick -> saveDirtyDraft()
            Event.CloseRequested -> closeSession()
        }
    }

    private fun handleAction(action: FeedbackAction) {
        when (action) {
            is FeedbackAction.SelectType -> updateForm { current ->
                val type = action.type
                // Selecting the type that is already selected clears it, which makes the type a
                // toggle.
                current.copy(
                    selectedType = if (type == current.selectedType) null else type,
                    submitFailed = false,
                )
            }
            is FeedbackAction.UpdateDescription -> updateForm { current ->
                current.copy(
                    description = when {
                        // Over-long input is truncated once: with a 400-character current text, a
                        // 1200-character value becomes its first 1000 characters, but when the
                        // current text is already 1000 characters an over-long value is rejected
                        // and the text stays.
                        action.value.length <= MAX_DESCRIPTION_LENGTH -> action.value
                        current.description.length >= MAX_DESCRIPTION_LENGTH -> current.description
                        else -> action.value.take(MAX_DESCRIPTION_LENGTH)
                    },
                    submitFailed = false,
                )
            }
            is FeedbackAction.UpdateContactInfo -> updateForm { current ->
                current.copy(contactInfo = action.value, submitFailed = false)
            }
            FeedbackAction.OpenPicker -> openPicker()
            is FeedbackAction.RemoveAttachment -> removeAttachment(action.id)
            is FeedbackAction.RetryAttachment -> retryAttachment(action.id)
            // Submit and Close arrive as actions here and reach the same methods as the other
            // entry points.
            FeedbackAction.Submit -> submit()
            FeedbackAction.Close -> closeSession()
        }
    }

    /**
     * Restored attachments get synthetic ids from their list position and are marked Uploaded,
     * since the draft stores only attachments that already have a remote reference.
     */
    private fun restoreDraft(session: FeedbackDraftSession) {
        draftSession = session
        val attachments = session.draft.attachments.mapIndexed { index, attachment ->
            FeedbackAttachment(
                id = "restored-$index",
                displayName = "",
                mimeType = attachment.type,
                sizeBytes = 0,
                kind = if (attachment.type.startsWith("video/", ignoreCase = true)) FeedbackAttachmentKind.Video else FeedbackAttachmentKind.Image,
                status = FeedbackUploadStatus.Uploaded,
                remoteReference = attachment.remoteRef,
                localPreviewUri = attachment.localPreviewUri,
            )
        }
        // The state is replaced wholesale, so flags such as submitting and submitFailed start from
        // their defaults.
        _state.value = FeedbackDomainState(
            selectedType = session.draft.selectedType,
            description = session.draft.description,
            contactInfo = session.draft.contactInfo,
            attachments = attachments,
        )
    }

    /**
     * Only a real change marks the draft dirty, so repeated identical edits do not schedule saves.
     */
    private fun updateForm(transform: (FeedbackDomainState) -> FeedbackDomainState) {
        val next = transform(_state.value)
        if (next != _state.value) markDraftDirty()
        _state.value = next
    }

    private fun openPicker() {
        // The form holds at most 9 attachments; with 6 present, the picker is asked for 3 more.
        if (_state.value.attachments.size >= 9) return
        // Only one pick runs at a time; a new request cancels the previous one.
        pickTask?.cancel()
        val remaining = 9 - _state.value.attachments.size
        pickTask = mediaSession.pick(remaining, object : FeedbackMediaPickCallback {
            override fun onPicked(media: List<FeedbackPickedMedia>) {
                // Picked media re-enter through the public entry point, so they are queued as an
                // event rather than applied from the picker's callback.
                onMediaPicked(media)
            }

            // Cancelled or failed picks leave the state unchanged.
            override fun onCancelled() = Unit

            override fun onFailure(message: String?) = Unit
        })
    }

    private fun addMedia(media: List<FeedbackPickedMedia>) {
        // Validation, deduplication against existing attachment ids and the 9-item cap run in that
        // order; with 7 attached and 4 valid new items, only the first 2 are accepted.
        val accepted = media
            .filter(::isValidMedia)
            .filter { picked -> _state.value.attachments.none { attachment -> attachment.id == picked.id } }
            .take((9 - _state.value.attachments.size).coerceAtLeast(0))
        if (accepted.isEmpty()) return
        val uploading = accepted.map { picked ->
            FeedbackAttachment(
                id = picked.id,
                displayName = picked.displayName,
                mimeType = picked.mimeType.lowercase(),
                sizeBytes = picked.sizeBytes,
                kind = picked.kind,
                status = FeedbackUploadStatus.Uploading,
                localPreviewUri = picked.localPreviewUri,
            )
        }
        // Attachments are shown as Uploading before any network call starts, and a new pick clears
        // a previous submit failure.
        _state.value = _state.value.copy(attachments = _state.value.attachments + uploading, submitFailed = false)
        // Enterprise accounts prepare uploads as one batch; consumer accounts fetch a credential
        // for each item separately.
        if (account.isEnterprise) startEnterpriseUploads(accepted) else accepted.forEach(::startConsumerUpload)
    }

    private fun startConsumerUpload(media: FeedbackPickedMedia) {
        // The attempt is taken on the loop before launching, so a result that finishes after a
        // retry or removal is recognized as stale.
        val attempt = startAttempt(media.id)
        scope.launch {
            try {
                events.send(Event.ConsumerCredentialLoaded(media, attempt, remote.consumerUploadCredential(account, media)))
            } catch (throwable: CancellationException) {
                throw throwable
            } catch (throwable: Throwable) {
                // A credential fetch failure is sent as a failed upload, which marks the
                // attachment Failed.
                events.send(Event.UploadCompleted(media.id, attempt, Result.failure(throwable)))
            }
        }
    }

    private fun startEnterpriseUploads(media: List<FeedbackPickedMedia>) {
        // Each item gets its own attempt, while the signed URLs are requested in one call keyed by
        // object key.
        val attempts = media.associate { item -> item.id to startAttempt(item.id) }
        val objectKeys = media.associate { item -> item.id to item.enterpriseObjectKey() }
        scope.launch {
            try {
                val urls = remote.prepareEnterpriseUpload(account, objectKeys.values.toList())
                events.send(Event.EnterpriseUrlsLoaded(media, attempts, objectKeys, urls))
            } catch (throwable: CancellationException) {
                throw throwable
            } catch (throwable: Throwable) {
                // A failed batch request fails every item in the batch, each under its own
                // attempt.
                attempts.forEach { (mediaId, attempt) ->
                    events.send(Event.UploadCompleted(mediaId, attempt, Result.failure(throwable)))
                }
            }
        }
    }

    private fun handleCredential(event: Event.ConsumerCredentialLoaded) {
        // The credential arrived for an attempt that was replaced, removed or closed, so it is
        // reported and dropped.
        if (!isCurrentAttempt(event.media.id, event.attempt)) return ignored(event.media.id)
        // A null credential is turned into a failed upload right here, on the loop.
        val credential = event.credential ?: return handleUploadCompleted(
            Event.UploadCompleted(event.media.id, event.attempt, Result.failure(IllegalStateException("credential unavailable"))),
        )
        // The returned cancellable replaces the placeholder, so a later removal or retry can
        // cancel the real upload.
        registerTask(event.media.id, event.attempt, mediaSession.uploadToConsumer(
            mediaId = event.media.id,
            credential = credential,
            callback = uploadCallback(event.media.id, event.attempt),
        ))
    }

    private fun handleEnterpriseUrls(event: Event.EnterpriseUrlsLoaded) {
        event.media.forEach { media ->
            val attempt = event.attempts.getValue(media.id)
            // Each item is checked on its own; a stale item is skipped while the rest of the batch
            // still uploads.
            if (!isCurrentAttempt(media.id, attempt)) return@forEach ignored(media.id)
            val objectKey = event.keys.getValue(media.id)
            // A URL missing from the response fails only that item.
            val uploadUrl = event.urls[objectKey] ?: return@forEach handleUploadCompleted(
                Event.UploadCompleted(media.id, attempt, Result.failure(IllegalStateException("signed url unavailable"))),
            )
            registerTask(media.id, attempt, mediaSession.uploadToEnterprise(
                mediaId = media.id,
                objectKey = objectKey,
                signedUrl = uploadUrl,
                contentType = media.mimeType,
                callback = uploadCallback(media.id, attempt),
            ))
        }
    }

    /**
     * Both outcomes carry the attempt captured at launch, which is how stale results are detected
     * when they come back.
     */
    private fun uploadCallback(mediaId: String, attempt: Long): FeedbackMediaUploadCallback = object : FeedbackMediaUploadCallback {
        override fun onSuccess(remoteReference: String) {
            emitUploadCompleted(mediaId, attempt, Result.success(remoteReference))
        }

        override fun onFailure(message: String?) {
            // A null failure message becomes "upload failed".
            emitUploadCompleted(mediaId, attempt, Result.failure(IllegalStateException(message ?: "upload failed")))
        }
    }

    /**
     * Called from upload callbacks, possibly off the event loop; after close the result is
     * reported as ignored instead of being queued.
     */
    private fun emitUploadCompleted(mediaId: String, attempt: Long, result: Result<String>) {
        if (closed) return ignored(mediaId)
        events.trySend(Event.UploadCompleted(mediaId, attempt, result))
    }

    private fun handleUploadCompleted(event: Event.UploadCompleted) {
        // Clearing the entry after a current result means any further callback for this attempt is
        // treated as stale.
        if (!isCurrentAttempt(event.mediaId, event.attempt)) return ignored(event.mediaId)
        uploadTasks.remove(event.mediaId)
        val reference = event.result.getOrNull()
        _state.value = _state.value.copy(attachments = _state.value.attachments.map { attachment ->
            if (attachment.id != event.mediaId) attachment
            else if (reference != null) attachment.copy(status = FeedbackUploadStatus.Uploaded, remoteReference = reference)
            else attachment.copy(status = FeedbackUploadStatus.Failed)
        })
        // A successful upload saves the draft immediately and clears the dirty flag, because that
        // save also includes any pending form edits; a failure is not saved, since drafts keep
        // only uploaded attachments.
        if (reference != null) {
            persistDraft(_state.value)
            draftDirty = false
        }
    }

    // Every upload gets a fresh attempt number so stale callbacks can be told apart.
    private fun startAttempt(mediaId: String): Long {
        nextAttempt += 1
        // Any in-flight work for this id is cancelled before the new attempt is registered.
        uploadTasks.remove(mediaId)?.task?.cancel()
        // A no-op placeholder makes the new attempt current before its real task exists, so the
        // credential or URL step can pass isCurrentAttempt.
        uploadTasks[mediaId] = ActiveUpload(nextAttempt, NoopCancellable)
        return nextAttempt
    }

    private fun registerTask(mediaId: String, attempt: Long, task: FeedbackCancellable) {
        // The upload started after its attempt was superseded, so it is cancelled at once instead
        // of being tracked.
        if (!isCurrentAttempt(mediaId, attempt)) {
            task.cancel()
            return ignored(mediaId)
        }
        uploadTasks[mediaId] = ActiveUpload(attempt, task)
    }

    private fun retryAttachment(mediaId: String) {
        // Only Failed attachments can be retried; any other id or status is a no-op.
        val failed = _state.value.attachments.firstOrNull { it.id == mediaId && it.status == FeedbackUploadStatus.Failed }
            ?: return
        _state.value = _state.value.copy(
            attachments = _state.value.attachments.map { attachment ->
                if (attachment.id == mediaId) attachment.copy(status = FeedbackUploadStatus.Uploading) else attachment
            },
            submitFailed = false,
        )
        // The picked media is rebuilt from the stored attachment fields, and the retry takes a
        // fresh attempt through the usual upload path.
        val media = FeedbackPickedMedia(failed.id, failed.displayName, failed.mimeType, failed.sizeBytes, failed.kind, failed.localPreviewUri)
        if (account.isEnterprise) startEnterpriseUploads(listOf(media)) else startConsumerUpload(media)
    }

    private fun removeAttachment(mediaId: String) {
        val attachment = _state.value.attachments.firstOrNull { it.id == mediaId } ?: return
        // Removing the map entry also makes any later callback for this id stale.
        uploadTasks.remove(mediaId)?.task?.cancel()
        mediaSession.discard(mediaId)
        attachment.localPreviewUri?.let(mediaSession::deleteLocalPreview)
        _state.value = _state.value.copy(attachments = _state.value.attachments.filterNot { it.id == mediaId })
        // Removal is saved at once rather than on the delayed tick.
        persistDraft(_state.value)
        draftDirty = false
    }

    private fun submit() {
        val state = _state.value
        val type = state.selectedType
        val selectedType = type ?: return
        // Nothing is sent while a submit is in flight or until the type, a non-blank description
        // and all-Uploaded attachments are present.
        if (state.submitting || !canSubmit(state)) return
        // The submit draws from the same counter as uploads, so its number never equals an upload
        // attempt.
        val attempt = nextAttempt + 1
        nextAttempt = attempt
        submitAttempt = attempt
        _state.value = state.copy(submitting = true, submitFailed = false)
        // Without a task repository, or with blank values, the session id and error code are sent
        // as null.
        val conversation = taskDomainRepository?.latestConversation()
        val submission = FeedbackSubmission(
            account = account,
            type = selectedType,
            description = state.description,
            attachments = state.attachments.mapNotNull { attachment ->
                attachment.remoteReference?.let { FeedbackRemoteAttachment(attachment.mimeType, it) }
            },
            contactInfo = state.contactInfo,
            sessionId = conversation?.chatSessionId?.takeIf(String::isNotBlank),
            errorCode = conversation?.latestTask?.errCode?.takeIf(String::isNotBlank),
        )
        // Starts a log upload for the window of alogDurationMillis ending now, before the
        // submission request is launched.
        val end = nowMillis()
        alogUploader.upload(
            scene = ALOG_SCENE,
            startTimeMillis = end - FeedbackSettings.alogDurationMillis(),
            endTimeMillis = end,
        )
        scope.launch {
            try {
                events.send(Event.SubmitCompleted(attempt, remote.submit(submission)))
            } catch (throwable: CancellationException) {
                throw throwable
            } catch (throwable: Throwable) {
                // A thrown error becomes a Failure result, so the form always leaves the
                // submitting state.
                events.send(Event.SubmitCompleted(attempt, FeedbackSubmitResult.Failure(throwable.message)))
            }
        }
    }

    private fun handleSubmitCompleted(event: Event.SubmitCompleted) {
        // Results from a superseded submit are ignored.
        if (submitAttempt != event.attempt) return
        submitAttempt = null
        when (event.result) {
            FeedbackSubmitResult.Success -> {
                submittedSuccessfully = true
                draftDirty = false
                // Local previews are deleted and the stored draft cleared before the state is
                // reset to an empty form.
                _state.value.attachments.mapNotNull { it.localPreviewUri }.forEach(mediaSession::deleteLocalPreview)
                clearDraft()
                _state.value = FeedbackDomainState()
                effectChannel.trySend(FeedbackEffect.SubmissionSucceeded)
            }
            is FeedbackSubmitResult.Failure -> {
                // The form data is kept, so the user can correct it and submit again.
                _state.value = _state.value.copy(submitting = false, submitFailed = true)
            }
        }
    }

    private fun persistDraft(state: FeedbackDomainState = _state.value) {
        val session = draftSession ?: return
        persistDraft(
            session = session,
            draft = FeedbackDraft(
                selectedType = state.selectedType,
                description = state.description,
                attachments = state.attachments.mapNotNull { attachment ->
                    val remoteRef = attachment.remoteReference
                    // Only uploaded attachments with a remote reference are stored; uploading or
                    // failed items are not kept in the draft.
                    if (remoteRef == null || attachment.status != FeedbackUploadStatus.Uploaded) return@mapNotNull null
                    FeedbackRemoteAttachment(
                        type = attachment.mimeType,
                        remoteRef = remoteRef,
                        localPreviewUri = attachment.localPreviewUri.takeIf { attachment.kind == FeedbackAttachmentKind.Image },
                    )
                },
                contactInfo = state.contactInfo,
            ),
        )
    }

    /**
     * The tick flag is reset first, so the next edit can schedule a new tick.
     */
    private fun saveDirtyDraft() {
        draftSaveTickScheduled = false
        if (draftDirty && !submittedSuccessfully) {
            persistDraft()
            draftDirty = false
        }
    }

    private fun markDraftDirty() {
        if (submittedSuccessfully) return
        draftDirty = true
        if (draftSaveTickScheduled) return
        draftSaveTickScheduled = true
        // Delays the save by 5 seconds: edits at 0 s and 2 s are written together by one tick at
        // about 5 s.
        scope.launch {
            delay(DRAFT_SAVE_INTERVAL_MILLIS)
            events.send(Event.DraftSaveTick)
        }
    }

    /**
     * Pending edits are written before closed is set, because the scheduled tick is dropped once
     * the session is closed.
     */
    private fun closeSession() {
        if (closed) return
        // Edits still waiting for the next save tick are written now, because the tick is
        // dropped once the session is closed.
        if (draftDirty && !submittedSuccessfully) {
            persistDraft()
            draftDirty = false
        }
        closed = true
        // Closes the media session after the final save.
        mediaSession.close()
    }

    private fun persistDraft(session: FeedbackDraftSession, draft: FeedbackDraft) {
        draftRepository.save(session, draft)
    }

    private fun clearDraft() {
        val session = draftSession ?: return
        draftRepository.clear(session)
    }

    /**
     * Current only when the session is open, the map holds this exact attempt and the attachment
     * is still in the form.
     */
    private fun isCurrentAttempt(mediaId: String, attempt: Long): Boolean = !closed &&
        uploadTasks[mediaId]?.attempt == attempt &&
        _state.value.attachments.any { it.id == mediaId }

    private fun ignored(mediaId: String) {
        observer.onUploadCallbackIgnored(mediaId)
    }

    /**
     * Fallback session with generation 0 and an empty draft, used when the stored draft cannot be
     * opened.
     */
    private fun emptyDraftSession(): FeedbackDraftSession = FeedbackDraftSession(
        account = account,
        identity = FeedbackIdentity.from(account),
        generation = 0,
        draft = FeedbackDraft(),
    )

    private fun canSubmit(state: FeedbackDomainState): Boolean = state.selectedType != null &&
        state.description.isNotBlank() &&
        state.attachments.all { it.status == FeedbackUploadStatus.Uploaded }

    /**
     * Size must lie in 0 through 50 MiB inclusive, and the lowercased MIME type must be one of the
     * supported image or video types.
     */
    private fun isValidMedia(media: FeedbackPickedMedia): Boolean = media.sizeBytes in 0..MAX_MEDIA_SIZE_BYTES &&
        media.mimeType.lowercase() in SUPPORTED_MIME_TYPES

    /**
     * Every input to the session, from the user, network, timers or uploads, is one of these and
     * is applied by reduce.
     */
    private sealed interface Event {
        data class DraftOpened(val session: FeedbackDraftSession) : Event

        data class ActionRequested(val action: FeedbackAction) : Event

        data class MediaPicked(val media: List<FeedbackPickedMedia>) : Event

        data class ConsumerCredentialLoaded(
            val media: FeedbackPickedMedia,
            val attempt: Long,
            val credential: FeedbackConsumerUploadCredential?,
        ) : Event

        data class EnterpriseUrlsLoaded(
            val media: List<FeedbackPickedMedia>,
            val attempts: Map<String, Long>,
            val keys: Map<String, String>,
            val urls: Map<String, String>,
        ) : Event

        data class UploadCompleted(
            val mediaId: String,
            val attempt: Long,
            val result: Result<String>,
        ) : Event

        data class SubmitCompleted(
            val attempt: Long,
            val result: FeedbackSubmitResult,
        ) : Event

        data object DraftSaveTick : Event

        data object CloseRequested : Event
    }

    /**
     * Pairs an attempt number with the handle that can cancel its work.
     */
    private data class ActiveUpload(
        val attempt: Long,
        val task: FeedbackCancellable,
    )

    private companion object {
        const val ALOG_SCENE = "feedback"
        const val DRAFT_SAVE_INTERVAL_MILLIS = 5000L
        const val MAX_DESCRIPTION_LENGTH = 1000
        const val MAX_MEDIA_SIZE_BYTES = 52_428_800L

        /**
         * Placeholder handle stored between starting an attempt and registering its real task.
         */
        private val NoopCancellable = FeedbackCancellable { }

        private val SUPPORTED_MIME_TYPES = setOf(
            "image/jpeg",
            "image/png",
            "image/gif",
            "image/webp",
            "image/heic",
            "image/heif",
            "video/mp4",
            "video/quicktime",
        )
    }
}
