/*
 * Runs one image upload as a suspend call: validation, then a credential from the backend, then
 * the SDK upload, reporting progress only at 0 and 100. upload turns the SDK listener's callbacks
 * into a single resume of a cancellable coroutine, while FileReader serves the file's bytes by
 * offset. Each uploader stays in running until it completes, fails or is cancelled, so close can
 * stop those still in flight.
 */
package com.bytedance.trae.conversation.imageupload

import com.ss.bduploader.BDImageXInfo
import com.ss.bduploader.BDImageXUploader
import com.ss.bduploader.BDImageXUploaderListener
import com.ss.bduploader.BDMediaDataReader
import java.io.File
import java.io.RandomAccessFile
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Uploads images to the image store: checks the file, gets a short-lived credential from the
 * backend and hands the file to the image uploader SDK under a new store key.
 */
class ImageUploadService(private val config: ImageUploadSdkConfig) {
    /** tosUri is the store key the image was saved under. */
    data class ImageUploadResult(val tosUri: String)

    /**
     * A concurrent set, since uploads add and remove themselves while close may iterate it from
     * another call.
     */
    private val running = ConcurrentHashMap.newKeySet<BDImageXUploader>()

    suspend fun uploadImage(file: File, onProgress: (progress: Int) -> Unit = {}): ImageUploadResult {
        val (validation, mimeType) = ImageValidation.validateFile(file)
        if (!validation.valid) {
            // A rejected file throws before any network call, so no token is requested.
            throw ImageUploadException(validation.errorCode ?: ImageUploadErrorCode.UNKNOWN, validation.errorMessage ?: "Invalid file")
        }
        // A thrown error, a failed response or missing data all end as TOKEN_FAILED; cancellation
        // is rethrown as is.
        val token = try {
            config.uploadApi.getStsToken().takeIf { it.isSuccess }?.data
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            null
        } ?: throw ImageUploadException(ImageUploadErrorCode.TOKEN_FAILED, "Upload credential unavailable")
        onProgress(0)
        // The service id comes from the token, then the config default, then a literal fallback.
        val serviceId = token.serviceId ?: config.uploaderConfig.defaultServiceId ?: "image"
        // For example, service id svc, uid u1 and photo.png give svc/u1/<random UUID>.png; a blank
        // uid becomes anonymous, and a file with no extension ends in .img.
        val storeKey = "$serviceId/${config.getUid().ifBlank { "anonymous" }}/${UUID.randomUUID()}.${file.extension.ifBlank { "img" }}"
        val tosUri = upload(file, mimeType ?: "application/octet-stream", storeKey, token)
        onProgress(100)
        return ImageUploadResult(tosUri)
    }

    /** Stops every upload still running. */
    fun close() {
        running.forEach { it.cancelUpload() }
        running.clear()
    }

    private suspend fun upload(file: File, mimeType: String, storeKey: String, token: StsTokenResponse): String =
        suspendCancellableCoroutine { continuation ->
            val uploader = BDImageXUploader()
            // Added before start so close can reach it right away; completion, failure and
            // cancellation each remove it.
            running += uploader
            uploader.setUploadDomain(config.uploaderConfig.uploadDomain ?: config.uploaderConfig.imageHost)
            uploader.setMediaDataReader(FileReader(file), 1)
            uploader.setFileName(1, arrayOf(file.name))
            uploader.setSpecifiedContentType(1, arrayOf(mimeType))
            uploader.setFileStoreKeys(1, arrayOf(storeKey))
            uploader.setObjectType("image")
            uploader.setTopAccessKey(token.accessKeyId)
            uploader.setTopSecretKey(token.secretAccessKey)
            uploader.setTopSessionToken(token.sessionToken)
            token.serviceId?.let(uploader::setServiceID)
            uploader.setListener(object : BDImageXUploaderListener {
                override fun onNotify(what: Int, parameter: Long, info: BDImageXInfo?) {
                    // 6 reports completion; 2 and 7 report failure.
                    when (what) {
                        6 -> {
                            running -= uploader
                            val key = info?.mImageTosKey
                            // A completion without a store key is treated as a failure.
                            if (key.isNullOrBlank()) {
                                continuation.resumeWithException(ImageUploadException(ImageUploadErrorCode.UPLOAD_FAILED, "Image store returned no key"))
                            } else {
                                continuation.resume(key)
                            }
                        }
                        2, 7 -> {
                            running -= uploader
                            continuation.resumeWithException(
                                ImageUploadException(ImageUploadErrorCode.UPLOAD_FAILED, "Image upload failed: ${info?.mErrorCode ?: parameter}"),
                            )
                        }
                    }
                }

                override fun onLog(what: Int, code: Int, info: String?) = Unit

                override fun imageXUploadCheckNetState(errorCode: Int, tryCount: Int): Int = 1
            })
            // On cancellation the uploader is dropped from running and the SDK upload is cancelled
            // with the coroutine.
            continuation.invokeOnCancellation {
                running -= uploader
                uploader.cancelUpload()
            }
            // Started last, after the listener and the cancellation hook are in place, so no early
            // callback is missed.
            uploader.start()
        }

    /** Serves the file's bytes to the uploader. */
    private class FileReader(private val file: File) : BDMediaDataReader {
        private var access: RandomAccessFile? = null

        /**
         * Returns 0 when the file opens and -1 when it cannot.
         */
        override fun open(fileIndex: Int): Int = runCatching { access = RandomAccessFile(file, "r") }.fold({ 0 }, { -1 })

        override fun read(fileIndex: Int, offset: Long, data: ByteArray, size: Int): Int {
            val raf = access ?: return -1
            // Seeks to the offset the SDK asks for, so reads need not be sequential; fileIndex is
            // not used.
            raf.seek(offset)
            return raf.read(data, 0, size)
        }

        override fun close(fileIndex: Int): Int {
            access?.close()
            access = null
            return 0
        }

        /**
         * Only key 0 is answered, with the file's length; any other key gets -1.
         */
        override fun getValue(fileIndex: Int, key: Int): Long = if (key == 0) file.length() else -1
    }
}
