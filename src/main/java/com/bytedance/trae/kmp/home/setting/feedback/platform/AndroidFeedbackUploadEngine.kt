/*
 * Uploads one feedback media item in one of two ways: to ImageX with temporary credentials
 * (consumer), or by an HTTP PUT to a presigned URL through TTNet (enterprise). Both paths need a
 * SeekableFeedbackMediaSource and wrap it so it closes at most once. Errors during setup become a
 * FailedFeedbackUploadTask, which reports the failure right away. For each result the listeners
 * handle, the engine callback runs inside try and the source is closed in finally, so a callback
 * that throws still releases the source.
 */
package com.bytedance.trae.kmp.home.setting.feedback.platform

import com.bytedance.retrofit2.Call
import com.bytedance.retrofit2.Callback
import com.bytedance.retrofit2.SsResponse
import com.bytedance.retrofit2.http.AddCommonParam
import com.bytedance.retrofit2.http.Body
import com.bytedance.retrofit2.http.HeaderMap
import com.bytedance.retrofit2.http.PUT
import com.bytedance.retrofit2.http.Url
import com.bytedance.retrofit2.mime.TypedOutput
import com.bytedance.trae.kmp.home.setting.feedback.FeedbackConsumerUploadCredential
import com.bytedance.trae.network.E2ENetworkOverrides
import com.bytedance.ttnet.utils.RetrofitUtils
import com.ss.bduploader.BDImageXInfo
import com.ss.bduploader.BDImageXUploader
import com.ss.bduploader.BDImageXUploaderListener

internal class AndroidFeedbackUploadEngine : FeedbackUploadEngine {

    override fun uploadToConsumer(
        media: FeedbackMediaHandle,
        credential: FeedbackConsumerUploadCredential,
        callback: FeedbackUploadEngineCallback,
    ): FeedbackUploadTask {
        // Other source types fail at once; FailedFeedbackUploadTask calls onFailure before this
        // function returns.
        val source = media.source as? SeekableFeedbackMediaSource
            ?: return FailedFeedbackUploadTask(callback, "Unsupported media handle")
        // Several close calls follow on different paths, and the wrapper lets only the first one
        // reach the real source.
        val closeOnceSource = CloseOnceFeedbackMediaSource(source)
        return uploadImageX(media, closeOnceSource, credential, callback)
    }

    override fun uploadToEnterprise(
        upload: FeedbackPlatformUpload.Enterprise,
        callback: FeedbackUploadEngineCallback,
    ): FeedbackUploadTask {
        val source = upload.media.source as? SeekableFeedbackMediaSource
            ?: return FailedFeedbackUploadTask(callback, "Unsupported media handle")
        val closeOnceSource = CloseOnceFeedbackMediaSource(source)
        // The signed URL's origin is rewritten with the optional E2E override before anything else
        // uses it, so the base URL below and the request URL point at the same host.
        val signedUrl = rewriteFeedbackSignedUrlOrigin(
            originalUrl = upload.signedUrl,
            replacementBaseUrl = E2ENetworkOverrides.overrideBaseUrlOrNull(),
        )
        // A null service is reported as TTNet not being initialized, and the source is closed
        // before returning.
        val service = RetrofitUtils.createSsService(baseUrlOf(signedUrl), FeedbackSignedPutApi::class.java)
            ?: run {
                closeOnceSource.close()
                return FailedFeedbackUploadTask(callback, "TTNet is not initialized")
            }

        // Building the call can throw. The body streams from the close-once source, Content-Type
        // is also sent as an explicit header, and false is passed through @AddCommonParam so
        // common parameters are not added to the signed request.
        val call = try {
            service.put(
                url = signedUrl,
                body = ContentSourceTypedOutput(
                    source = closeOnceSource,
                    name = upload.media.displayName,
                    contentType = upload.contentType,
                ),
                headers = mapOf("Content-Type" to upload.contentType),
                addCommonParams = false,
            )
        } catch (throwable: Throwable) {
            closeOnceSource.close()
            return FailedFeedbackUploadTask(callback, throwable.message)
        }

        // The task is created before enqueue so that both callbacks and the catch below can close
        // the source through it.
        val task = RetrofitFeedbackUploadTask(call, closeOnceSource)
        return try {
            call.enqueue(
                object : Callback<String> {
                    override fun onResponse(call: Call<String>, response: SsResponse<String>) {
                        try {
                            // On success the callback gets the objectKey from the request, not
                            // anything from the response body. Any non-2xx status becomes a
                            // failure message such as "Upload failed with status 403".
                            if (response.isSuccessful) {
                                callback.onSuccess(upload.objectKey)
                            } else {
                                callback.onFailure("Upload failed with status ${response.code()}")
                            }
                        } finally {
                            task.closeAfterTerminal()
                        }
                    }

                    override fun onFailure(call: Call<String>, throwable: Throwable) {
                        try {
                            callback.onFailure(throwable.message)
                        } finally {
                            task.closeAfterTerminal()
                        }
                    }
                },
            )
            task
        } catch (throwable: Throwable) {
            task.closeAfterTerminal()
            FailedFeedbackUploadTask(callback, throwable.message)
        }
    }

    private fun uploadImageX(
        media: FeedbackMediaHandle,
        source: SeekableFeedbackMediaSource,
        credential: FeedbackConsumerUploadCredential,
        callback: FeedbackUploadEngineCallback,
    ): FeedbackUploadTask {
        // Declared outside the try so the catch can close through the task if it exists. The
        // listener also captures it; requireNotNull holds there because task is assigned before
        // setListener.
        var task: ImageXFeedbackUploadTask? = null
        return try {
            val uploader = BDImageXUploader()
            task = ImageXFeedbackUploadTask(uploader, source)
            uploader.setUploadDomain(credential.uploadDomain)
            uploader.setMediaDataReader(FeedbackRandomAccessReader(source), 1)
            uploader.setFileName(1, arrayOf(media.displayName))
            uploader.setSpecifiedContentType(1, arrayOf(media.mimeType))
            uploader.setFileStoreKeys(1, arrayOf(credential.storeKey))
            configureImageCredential(uploader, credential)
            // Any MIME type starting with "video/", in any letter case, is uploaded as "object";
            // every other type, including an empty one, is uploaded as "image".
            uploader.setObjectType(
                if (media.mimeType.startsWith("video/", ignoreCase = true)) "object" else "image",
            )
            uploader.setListener(object : BDImageXUploaderListener {
                override fun onNotify(what: Int, parameter: Long, info: BDImageXInfo?) {
                    // 6 reports completion; 2 and 7 report failure.
                    when (what) {
                        6 -> {
                            try {
                                // Even on completion, a null info or a null or blank TOS key
                                // counts as a failure.
                                val uri = info?.mImageTosKey
                                if (uri.isNullOrBlank()) {
                                    callback.onFailure("ImageX returned an empty URI")
                                } else {
                                    callback.onSuccess(uri)
                                }
                            } finally {
                                requireNotNull(task).closeAfterTerminal()
                            }
                        }

                        // The code comes from info when it is present, otherwise from parameter;
                        // for example, info null and parameter 5 gives "ImageX upload failed: 5".
                        // Other values of what do nothing and leave the source open.
                        2,
                        7,
                        -> try {
                            callback.onFailure(
                                "ImageX upload failed: ${info?.mErrorCode ?: parameter}",
                            )
                        } finally {
                            requireNotNull(task).closeAfterTerminal()
                        }
                    }
                }

                override fun onLog(what: Int, code: Int, info: String?) = Unit

                override fun imageXUploadCheckNetState(errorCode: Int, tryCount: Int): Int = 1
            })
            // The task is returned once start returns; results arrive later through the listener.
            uploader.start()
            requireNotNull(task)
        } catch (throwable: Throwable) {
            // If the uploader failed before the task was built, the raw source is closed directly;
            // otherwise the task closes it.
            task?.closeAfterTerminal() ?: source.close()
            FailedFeedbackUploadTask(callback, throwable.message)
        }
    }

    private fun configureImageCredential(
        uploader: BDImageXUploader,
        credential: FeedbackConsumerUploadCredential,
    ) {
        uploader.setTopAccessKey(credential.accessKeyId)
        uploader.setTopSecretKey(credential.secretAccessKey)
        uploader.setTopSessionToken(credential.sessionToken)
        uploader.setServiceID(credential.serviceId)
    }

    private interface FeedbackSignedPutApi {
        @PUT
        fun put(
            @Url url: String,
            @Body body: TypedOutput,
            @HeaderMap headers: Map<String, String>,
            @AddCommonParam addCommonParams: Boolean,
        ): Call<String>
    }
}
