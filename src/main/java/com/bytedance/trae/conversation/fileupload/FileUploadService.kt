/*
 * Sends one local file to the resource store as a multipart request and turns the reply into an
 * UploadResult instead of throwing. uploadSingleFile checks the file, settles the content type,
 * builds the parts, calls the API, and maps success, backend errors and exceptions; only coroutine
 * cancellation escapes.
 */
package com.bytedance.trae.conversation.fileupload

import com.bytedance.retrofit2.mime.TypedFile
import com.bytedance.retrofit2.mime.TypedOutput
import com.bytedance.retrofit2.mime.TypedString
import java.io.File
import java.net.URLConnection
import java.util.concurrent.CancellationException

/** Uploads files to the backend's resource store through its resource API. */
class FileUploadService(private val api: ConversationCopilotResourceUploadApi) {
    /**
     * useDirectUpload: the file goes up in one request (the only path this service has).
     * customGenerateContentType: the caller's contentType is sent as is; otherwise it is guessed
     * from fileName first. onProgress gets (percent, bytes sent, total bytes).
     */
    data class UploadOptions(
        val useDirectUpload: Boolean = false,
        val customGenerateContentType: Boolean = false,
        val onProgress: (progress: Int, uploaded: Long, total: Long) -> Unit = { _, _, _ -> },
    )

    /** success with the stored object's id, or the error that stopped it. */
    data class UploadResult(
        val success: Boolean,
        val oid: String = "",
        val error: String? = null,
    )

    suspend fun uploadSingleFile(
        file: File,
        fileName: String,
        bizType: BizType = BizType.RemoteResource,
        contentType: String,
        uid: String?,
        options: UploadOptions = UploadOptions(),
    ): UploadResult {
        if (!file.isFile) return UploadResult(success = false, error = "File not found: ${file.name}")
        // With customGenerateContentType off, a name like photo.png is guessed from its extension,
        // and contentType is used only when the guess fails.
        val type = if (options.customGenerateContentType) contentType
        else URLConnection.guessContentTypeFromName(fileName) ?: contentType
        val total = file.length()
        // Progress is reported only at 0 and, on success, at 100; nothing is reported in between.
        options.onProgress(0, 0, total)
        val parts = linkedMapOf<String, TypedOutput>(
            "file" to TypedFile(type, file),
            "file_name" to TypedString(fileName),
            "biz_type" to TypedString(bizType.value),
        )
        // uid is sent as a part only when it is non-blank; null or whitespace leaves it out.
        uid?.takeIf { it.isNotBlank() }?.let { parts["uid"] = TypedString(it) }
        return try {
            val response = api.uploadResource(parts)
            val oid = response.data?.oid.orEmpty()
            // A success flag without a non-blank oid still counts as a failure.
            if (response.isSuccess && oid.isNotBlank()) {
                options.onProgress(100, total, total)
                UploadResult(success = true, oid = oid)
            } else {
                UploadResult(success = false, error = response.message ?: response.msg ?: "Upload failed (${response.code})")
            }
        } catch (e: CancellationException) {
            // Rethrown so a cancelled caller stops rather than getting a failed result.
            throw e
        } catch (e: Exception) {
            UploadResult(success = false, error = e.message ?: "Upload failed")
        }
    }
}
