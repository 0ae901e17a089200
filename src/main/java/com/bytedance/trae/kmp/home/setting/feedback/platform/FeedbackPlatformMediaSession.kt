/*
 * Tracks media picked as feedback attachments, keeps only items within a size limit and a MIME
 * allowlist, and runs uploads of accepted items through an upload engine, keyed by media id.
 * Accepted handles and running upload tasks live in two maps guarded by one lock. Picking fills
 * the handle map, each upload looks up a registered handle and records the engine's task, and
 * discard or close empties the maps, then cancels tasks or closes sources. Callbacks, engine
 * calls, cancels and source closes mostly run outside the lock. After close, any pick or upload
 * fails with the session-closed message.
 */
package com.bytedance.trae.kmp.home.setting.feedback.platform

import com.bytedance.trae.kmp.home.setting.feedback.FeedbackAttachmentKind
import com.bytedance.trae.kmp.home.setting.feedback.FeedbackConsumerUploadCredential
import com.bytedance.trae.kmp.home.setting.feedback.FeedbackMediaPickCallback
import com.bytedance.trae.kmp.home.setting.feedback.FeedbackMediaSession
import com.bytedance.trae.kmp.home.setting.feedback.FeedbackMediaUploadCallback
import com.bytedance.trae.kmp.home.setting.feedback.FeedbackPickedMedia
import java.util.Locale

/**
 * The delete-preview function defaults to doing nothing, so preview cleanup happens only when a
 * caller supplies one.
 */
internal class FeedbackPlatformMediaSession(
    private val picker: FeedbackMediaPicker,
    private val uploadEngine: FeedbackUploadEngine,
    private val deleteLocalPreview: (String) -> Unit = {},
) : FeedbackMediaSession {
    // Captured under the lock so close can cancel tasks and close sources after releasing it.
    private data class CloseSnapshot(
        val tasks: List<FeedbackUploadTask>,
        val handles: List<FeedbackMediaHandle>,
        val uploadingIds: Set<String>,
    )

    private val lock = Any()
    private val handles = linkedMapOf<String, FeedbackMediaHandle>()
    // Holds at most one running task per media id; an id present here marks its source as owned by
    // that upload, so discard and close skip closing it.
    private val uploads = linkedMapOf<String, FeedbackUploadTask>()
    private var pickerTask: FeedbackUploadTask? = null
    private var closed = false

    override fun pick(
        maxSelectionCount: Int,
        callback: FeedbackMediaPickCallback,
    ): FeedbackUploadTask {
        synchronized(lock) {
            if (closed) {
                callback.onFailure(SESSION_CLOSED_MESSAGE)
                return CompletedFeedbackUploadTask
            }
        }
        // A negative count is coerced to zero, for example -3 becomes 0; the result can arrive
        // later, so onPickerResult checks again whether the session is closed.
        val task = picker.pick(maxSelectionCount.coerceAtLeast(0)) { result ->
            result.fold(
                onSuccess = { picked ->
                    onPickerResult(picked, maxSelectionCount, callback)
                },
                onFailure = { error -> callback.onFailure(error.message) },
            )
        }
        synchronized(lock) { pickerTask = task }
        return task
    }

    override fun uploadToConsumer(
        mediaId: String,
        credential: FeedbackConsumerUploadCredential,
        callback: FeedbackMediaUploadCallback,
    ): FeedbackUploadTask {
        // A null handle means activeHandle has already reported the failure to the callback.
        val handle = synchronized(lock) { activeHandle(mediaId, callback) }
            ?: return CompletedFeedbackUploadTask
        return startUpload(mediaId, callback, successReference = null) { engineCallback ->
            uploadEngine.uploadToConsumer(handle, credential, engineCallback)
        }
    }

    override fun uploadToEnterprise(
        mediaId: String,
        objectKey: String,
        signedUrl: String,
        contentType: String,
        callback: FeedbackMediaUploadCallback,
    ): FeedbackUploadTask {
        val handle = synchronized(lock) { activeHandle(mediaId, callback) }
            ?: return CompletedFeedbackUploadTask
        // The object key is passed as the success reference, so the caller receives it instead of
        // the engine's remote reference.
        return startUpload(mediaId, callback, successReference = objectKey) { engineCallback ->
            uploadEngine.uploadToEnterprise(
                FeedbackPlatformUpload.Enterprise(handle, objectKey, signedUrl, contentType),
                engineCallback,
            )
        }
    }

    override fun discard(mediaId: String) {
        val (task, handle) = synchronized(lock) {
            val discardedHandle = handles.remove(mediaId)
            uploads.remove(mediaId) to discardedHandle
        }
        task?.cancel()
        // The source is closed only when no upload was registered; a registered upload is
        // cancelled instead.
        if (task == null) handle?.closeSource()
    }

    override fun deleteLocalPreview(localPreviewUri: String) {
        deleteLocalPreview.invoke(localPreviewUri)
    }

    override fun close() {
        val snapshot = synchronized(lock) {
            // A second call returns at once, so tasks are cancelled and sources closed at most
            // once.
            if (closed) return
            closed = true
            CloseSnapshot(
                tasks = buildList {
                    pickerTask?.let(::add)
                    addAll(uploads.values)
                }.distinct(),
                handles = handles.values.toList(),
                uploadingIds = uploads.keys.toSet(),
            ).also {
                pickerTask = null
                handles.clear()
                uploads.clear()
            }
        }
        snapshot.tasks.forEach(FeedbackUploadTask::cancel)
        snapshot.handles
            .filterNot { it.id in snapshot.uploadingIds }
            .forEach { it.closeSource() }
    }

    internal fun hasHandle(mediaId: String): Boolean = synchronized(lock) {
        handles.containsKey(mediaId)
    }

    private fun onPickerResult(
        picked: List<FeedbackMediaHandle>,
        maxSelectionCount: Int,
        callback: FeedbackMediaPickCallback,
    ) {
        // Truncation happens before filtering: with a limit of 2 and picks [A unsupported, B, C],
        // only B is accepted and C is rejected even though one slot is left.
        val accepted = picked.asSequence()
            .take(maxSelectionCount.coerceAtLeast(0))
            .filter(::isSupported)
            .toList()
        // Identity comparison keeps two distinct handles that are equal by value from masking each
        // other.
        val rejected = picked.filterNot { handle -> accepted.any { it === handle } }
        synchronized(lock) {
            // When the session has closed, every picked item is released and neither callback is
            // invoked.
            if (closed) {
                picked.forEach(::releaseRejected)
                return
            }
            accepted.forEach { handle -> handles[handle.id] = handle }
        }
        rejected.forEach(::releaseRejected)
        // An empty pick reports cancellation, but a non-empty pick whose items were all rejected
        // reports an empty list.
        if (picked.isEmpty()) callback.onCancelled()
        else callback.onPicked(accepted.map(::toPickedMedia))
    }

    // Called while holding the lock, so the failure callback runs inside it.
    private fun activeHandle(mediaId: String, callback: FeedbackMediaUploadCallback): FeedbackMediaHandle? {
        if (closed) {
            callback.onFailure(SESSION_CLOSED_MESSAGE)
            return null
        }
        return handles[mediaId].also { handle ->
            if (handle == null) callback.onFailure("Media handle is unavailable")
        }
    }

    private fun startUpload(
        mediaId: String,
        callback: FeedbackMediaUploadCallback,
        successReference: String?,
        start: (FeedbackUploadEngineCallback) -> FeedbackUploadTask,
    ): FeedbackUploadTask {
        var task: FeedbackUploadTask? = null
        // Set when the engine reports a result before returning its task.
        var synchronousTerminal = false
        val engineCallback = object : FeedbackUploadEngineCallback {
            override fun onSuccess(remoteReference: String) {
                // A null task means the engine reported a result before start returned.
                if (task == null) synchronousTerminal = true
                finish(mediaId, task)
                callback.onSuccess(successReference ?: remoteReference)
            }

            override fun onFailure(message: String?) {
                if (task == null) synchronousTerminal = true
                finish(mediaId, task)
                callback.onFailure(message)
            }
        }
        return try {
            val startedTask = start(engineCallback)
            task = startedTask
            // A result that arrived during start is final, so the task is never registered.
            if (synchronousTerminal) return CompletedFeedbackUploadTask
            // If the session closed or the id was discarded while the engine was starting, the new
            // task is cancelled; otherwise it replaces and cancels any earlier upload of the same
            // id.
            val cancelImmediately = synchronized(lock) {
                if (closed || !handles.containsKey(mediaId)) true
                else {
                    uploads.put(mediaId, startedTask)?.cancel()
                    false
                }
            }
            if (cancelImmediately) startedTask.cancel()
            startedTask
        } catch (throwable: Throwable) {
            callback.onFailure(throwable.message)
            CompletedFeedbackUploadTask
        }
    }

    private fun finish(mediaId: String, task: FeedbackUploadTask?) {
        synchronized(lock) {
            // A late result from a replaced task leaves the newer upload registered; a null task
            // removes the entry unconditionally.
            if (task == null || uploads[mediaId] === task) uploads.remove(mediaId)
        }
    }

    private fun isSupported(handle: FeedbackMediaHandle): Boolean {
        // The size must lie between 0 and 52,428,800 bytes inclusive, so a negative size is
        // rejected; the MIME type is matched after lowercasing.
        if (
            handle.sizeBytes !in 0..MAX_MEDIA_SIZE_BYTES ||
            handle.mimeType.lowercase(Locale.ROOT) !in SUPPORTED_MIME_TYPES
        ) {
            return false
        }
        return true
    }

    // Any MIME type starting with "video/" in any case maps to Video; everything else maps to
    // Image.
    private fun toPickedMedia(handle: FeedbackMediaHandle): FeedbackPickedMedia = FeedbackPickedMedia(
        id = handle.id,
        displayName = handle.displayName,
        mimeType = handle.mimeType,
        sizeBytes = handle.sizeBytes,
        kind = if (handle.mimeType.startsWith("video/", ignoreCase = true)) FeedbackAttachmentKind.Video else FeedbackAttachmentKind.Image,
        localPreviewUri = handle.localPreviewUri,
    )

    // Only seekable sources are closed; other source types are left untouched.
    private fun FeedbackMediaHandle.closeSource() {
        (source as? SeekableFeedbackMediaSource)?.close()
    }

    // Closes the source and deletes the local preview when one exists.
    private fun releaseRejected(handle: FeedbackMediaHandle) {
        handle.closeSource()
        handle.localPreviewUri?.let(deleteLocalPreview)
    }

    private companion object {
        const val SESSION_CLOSED_MESSAGE = "Media session is closed"
        const val MAX_MEDIA_SIZE_BYTES = 50L * 1024L * 1024L
        val SUPPORTED_MIME_TYPES = setOf(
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
