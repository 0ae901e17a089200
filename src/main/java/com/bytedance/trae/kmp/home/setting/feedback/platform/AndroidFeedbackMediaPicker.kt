/*
 * Bridges the Android visual media picker to FeedbackMediaPicker by keeping at most one pending
 * request, made of its limit, callback and cancellable task, under lock together with a deferred
 * result. pick replaces any earlier request, then delivers the deferred URIs, returns without
 * launching when resumePendingRequest is set, or launches the picker. The activity result must
 * then be passed to deliverResult, which takes the pending request once and turns the URIs into
 * handles. Each handle reads name and size through the content resolver, and small known image
 * types are also copied into the preview cache.
 */
package com.bytedance.trae.kmp.home.setting.feedback.platform

import android.content.ContentResolver
import android.database.Cursor
import android.net.Uri
import android.provider.OpenableColumns
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import java.io.IOException
import java.util.UUID

/**
 * initialResult is delivered to the first pick instead of launching, and resumePendingRequest
 * makes the first pick without a deferred result return without launching, clearing the flag.
 */
class AndroidFeedbackMediaPicker(
    private val launcher: ActivityResultLauncher<PickVisualMediaRequest>,
    private val contentResolver: ContentResolver,
    private val previewCache: AndroidFeedbackPreviewCache,
    private val idFactory: () -> String = { UUID.randomUUID().toString() },
    initialResult: List<Uri>? = null,
    private var resumePendingRequest: Boolean = false
) : FeedbackMediaPicker {
    private data class PendingPick(
        val maxSelectionCount: Int,
        val callback: (Result<List<FeedbackMediaHandle>>) -> Unit,
        val task: PickerTask
    )

    private val lock = Any()
    // Holds only the newest request, so a second pick cancels the first, whose callback is then
    // never called.
    private var pending: PendingPick? = null
    private var deferredResult: List<Uri>? = initialResult

    override fun pick(
        maxSelectionCount: Int,
        callback: (Result<List<FeedbackMediaHandle>>) -> Unit
    ): FeedbackUploadTask {
        lateinit var task: PickerTask
        // The lambda compares against its own task, so cancelling an older task after a newer pick
        // replaced it leaves the newer request in place.
        task = PickerTask {
            synchronized(lock) {
                if (pending?.task === task) {
                    pending = null
                }
            }
        }
        synchronized(lock) {
            pending?.task?.cancel()
            pending = PendingPick(
                maxSelectionCount = maxSelectionCount,
                callback = callback,
                task = task
            )
        }
        val deferred = synchronized(lock) {
            // Read and cleared together, so a deferred result reaches only one pick.
            deferredResult.also { deferredResult = null }
        }
        if (deferred != null) {
            deliverResult(deferred)
            return task
        }
        if (resumePendingRequest) {
            resumePendingRequest = false
            return task
        }
        launcher.launch(
            PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageAndVideo)
        )
        return task
    }

    // 将选中的 URI 交付给当前等待中的请求；没有请求或请求已取消时直接丢弃。
    fun deliverResult(uris: List<Uri>) {
        val request = synchronized(lock) {
            // pending is cleared before any callback runs, so a repeated delivery returns here and
            // is dropped.
            pending.also { pending = null }
        } ?: return
        if (request.task.cancelled) return
        // An empty list succeeds with no handles and runs no resolver queries.
        if (uris.isEmpty()) {
            request.callback(Result.success(emptyList()))
            return
        }
        request.callback(
            runCatching {
                buildHandles(uris = uris, maxSelectionCount = request.maxSelectionCount)
            }
        )
    }

    private fun buildHandles(uris: List<Uri>, maxSelectionCount: Int): List<FeedbackMediaHandle> {
        val selected = mutableListOf<FeedbackMediaHandle>()
        runCatching {
            // Duplicates are removed before the limit is applied, so [a, b, a, c] with a limit of
            // 2 yields a and b, and a negative limit yields nothing.
            for (uri in uris.distinct().take(maxSelectionCount.coerceAtLeast(0))) {
                selected += metadataHandle(uri)
            }
            // This returns from buildHandles itself, so onFailure runs only when a handle fails;
            // it then deletes the previews and closes the seekable sources of handles already
            // built before rethrowing.
            return selected
        }.onFailure { throwable ->
            selected.forEach { handle ->
                handle.localPreviewUri?.let(previewCache::delete)
                (handle.source as? SeekableFeedbackMediaSource)?.close()
            }
            throw throwable
        }
        return selected
    }

    private fun metadataHandle(uri: Uri): FeedbackMediaHandle {
        // With no cursor or an empty cursor, the name becomes null and the size -1.
        val (documentName, documentSize) = contentResolver.query(
            uri,
            arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE),
            null,
            null,
            null
        )?.use(::readMetadata) ?: (null to -1L)
        val id = idFactory()
        val name = documentName?.takeIf(String::isNotBlank) ?: uri.lastPathSegment.orEmpty()
        // A negative size falls back to the asset file descriptor length, or -1 if it cannot be
        // opened.
        val size = documentSize.takeIf { it >= 0L }
            ?: contentResolver.openAssetFileDescriptor(uri, "r")?.use { it.length } ?: -1L
        val mimeType = contentResolver.getType(uri).orEmpty()
        val previewUri = if (
            mimeType.lowercase() in CACHEABLE_IMAGE_MIME_TYPES &&
            size in 0L..MAX_MEDIA_SIZE_BYTES
        ) {
            val input = contentResolver.openInputStream(uri)
                ?: throw IOException("Selected image cannot be opened")
            previewCache.copyImage(source = input, mediaId = id, mimeType = mimeType)
        } else {
            null
        }
        return FeedbackMediaHandle(
            id = id,
            displayName = name,
            mimeType = mimeType,
            sizeBytes = size,
            localPreviewUri = previewUri,
            source = AndroidFeedbackContentSource(contentResolver, uri, size)
        )
    }

    // 列缺失时名称回退为空串，大小回退为 -1。
    private fun readMetadata(cursor: Cursor): Pair<String, Long>? {
        if (!cursor.moveToFirst()) return null
        val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
        val sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE)
        val name = if (nameIndex >= 0) cursor.getString(nameIndex).orEmpty() else ""
        val size = if (
            sizeIndex >= 0 &&
            !cursor.isNull(sizeIndex)
        ) {
            cursor.getLong(sizeIndex)
        } else {
            -1L
        }
        return name to size
    }

    private class PickerTask(private val onCancel: () -> Unit) : FeedbackUploadTask {
        /**
         * cancel is idempotent, so onCancel runs at most once per task.
         */
        override var cancelled: Boolean = false
            private set

        override fun cancel() {
            if (cancelled) return
            cancelled = true
            onCancel()
        }
    }

    private companion object {
        /**
         * 52,428,800 bytes.
         */
        const val MAX_MEDIA_SIZE_BYTES = 50L * 1024 * 1024

        // 只有这些图片类型会被复制到本地预览缓存。
        val CACHEABLE_IMAGE_MIME_TYPES = setOf(
            "image/jpeg",
            "image/png",
            "image/gif",
            "image/webp",
            "image/heic",
            "image/heif"
        )
    }
}
