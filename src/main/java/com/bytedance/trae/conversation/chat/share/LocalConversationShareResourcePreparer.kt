/*
 * Gathers the resources that a shared local conversation needs, along two branches that run at the
 * same time. The Hub branch covers assistant artifacts plus user attachments from Hub sessions,
 * grouped per message, and sends them to a prepare endpoint. That endpoint either answers at once
 * or returns a task, which is polled until it completes or a 120-second deadline passes; any Hub
 * failure just leaves the Hub list empty. The TOS branch resolves download URLs per biz type, then
 * downloads, optionally decodes, hashes, presigns and PUT-uploads each attachment, at most two at
 * a time per preparer. A TOS failure fails the whole result, and on success TOS resources come
 * before Hub ones.
 */
package com.bytedance.trae.conversation.chat.share

import com.bytedance.trae.conversation.fileupload.BizType
import com.bytedance.retrofit2.Call
import com.bytedance.retrofit2.client.Header
import com.bytedance.retrofit2.http.AddCommonParam
import com.bytedance.retrofit2.http.Body
import com.bytedance.retrofit2.http.GET
import com.bytedance.retrofit2.http.MaxLength
import com.bytedance.retrofit2.http.PUT
import com.bytedance.retrofit2.http.Url
import com.bytedance.retrofit2.intercept.Interceptor
import com.bytedance.retrofit2.mime.TypedByteArray
import com.bytedance.retrofit2.mime.TypedInput
import com.bytedance.trae.conversation.fileupload.GetResourceUrlRequest
import com.bytedance.trae.conversation.fileupload.ResourceUploadApi
import com.bytedance.trae.conversation.fileupload.decodeContent
import com.bytedance.trae.login.api.AccountType
import com.bytedance.trae.login.api.ILoginService
import com.bytedance.trae.network.response.HttpDataResult
import com.bytedance.trae.utils.logger.FLogger
import com.bytedance.ttnet.utils.RetrofitUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ss.android.ugc.aweme.framework.services.ServiceManager
import java.io.ByteArrayOutputStream
import java.security.MessageDigest
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

private const val TAG = "ShareResourcePreparer"

/**
 * Picks the biz type used to resolve download URLs: a URI containing "remote_resource" (which also
 * covers the trae-res prefix) or ending in ".trae" is RemoteResource; otherwise a SaaS account
 * gets Image and anyone else null. E.g. "x/y.png" with isSaasAccount false gives null, which the
 * caller keeps as its own group but still requests as Image.
 */
internal fun resolveConversationShareResourceBizType(
    uri: String,
    isSaasAccount: Boolean,
): BizType? =
    when {
        uri.startsWith("trae-res://remote_resource/") ||
            uri.contains("remote_resource") ||
            uri.endsWith(".trae") -> BizType.RemoteResource
        isSaasAccount -> BizType.Image
        else -> null
    }

class LocalConversationShareResourcePreparer(
    private val resourceApi: ResourceUploadApi,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) {
    /**
     * Shared by every prepare call on this instance, so concurrent shares together never run more
     * than two download-and-upload sequences at once.
     */
    private val attachmentTransferSemaphore = Semaphore(MAX_CONCURRENT_ATTACHMENT_TRANSFERS)

    /**
     * Returns failure only when the TOS branch fails; Hub problems, including unexpected
     * exceptions, merely drop the Hub resources. Both branches start right away as children of
     * this scope.
     */
    @Suppress("NestedBlockDepth")
    suspend fun prepare(
        conversationId: String,
        cliConversationId: String,
        artifacts: List<LocalConversationShareArtifact>,
        userAttachments: List<UserAttachmentInfo>,
    ): Result<List<LocalConversationShareResource>> = coroutineScope {
        val hubArtifacts = buildHubArtifacts(
            assistantArtifacts = artifacts,
            userAttachments = userAttachments,
        )
        // Only TOS and HUB_SESSION sources are used; attachments of any other source are left out
        // of both branches.
        val tosAttachments = userAttachments.filter { it.source == AttachmentSource.TOS }

        val hubDeferred: Deferred<List<LocalConversationShareResource>> = async {
            if (hubArtifacts.isEmpty()) {
                emptyList()
            } else {
                try {
                    prepareHubArtifacts(
                        conversationId = conversationId,
                        artifacts = hubArtifacts,
                    )
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Throwable) {
                    FLogger.w(
                        TAG,
                        "Unexpected Hub resource preparation failure, continuing without Hub resources",
                        e,
                    )
                    emptyList()
                }
            }
        }
        val tosDeferred: Deferred<Result<List<LocalConversationShareResource>>> = async {
            if (tosAttachments.isEmpty()) {
                Result.success(emptyList())
            } else {
                prepareLocalAttachments(
                    cliConversationId = cliConversationId,
                    attachments = tosAttachments,
                )
            }
        }
        // Hub is awaited first, so by the time a TOS failure is returned both children are done
        // and nothing is left running.
        val hubResources = hubDeferred.await()
        val tosResources = tosDeferred.await().getOrElse { return@coroutineScope Result.failure(it) }
        // Order is TOS resources, then Hub resources.
        Result.success(tosResources + hubResources)
    }

    /**
     * Appends one attachment artifact per message to the assistant artifacts, holding that
     * message's distinct non-null hubTargets. E.g. message m1 with targets "a" and "a" plus m2
     * with only null targets yield one artifact for m1 with ["a"] and none for m2.
     */
    @Suppress("CallableMemberCallsGroupablePropertyCall")
    private fun buildHubArtifacts(
        assistantArtifacts: List<LocalConversationShareArtifact>,
        userAttachments: List<UserAttachmentInfo>,
    ): List<LocalConversationShareArtifact> {
        val hubAttachments = userAttachments.filter { it.source == AttachmentSource.HUB_SESSION }
        val hubAttachmentGroups: List<LocalConversationShareArtifact> = hubAttachments
            .groupBy { it.messageId }
            .mapNotNull { (messageId, attachments) ->
                val targets = attachments.mapNotNull { it.hubTarget }.distinct()
                if (targets.isEmpty()) {
                    null
                } else {
                    LocalConversationShareArtifact(
                        targets = targets,
                        kind = KIND_ATTACHMENT,
                        messageId = messageId,
                    )
                }
            }
        return assistantArtifacts + hubAttachmentGroups
    }

    /**
     * Returns the Hub resources or an empty list, reporting transport and response errors only
     * through logs. No request is sent when no artifact has a non-blank target.
     */
    internal suspend fun prepareHubArtifacts(
        conversationId: String,
        artifacts: List<LocalConversationShareArtifact>,
    ): List<LocalConversationShareResource> {
        if (artifacts.none { artifact -> artifact.targets.any { it.isNotBlank() } }) {
            return emptyList()
        }

        // LOCAL_CONVERSATION_SHARE_ENV is the same env value sent with each presign request.
        val result = IConversationShareApi.prepareLocalConversationArtifacts(
            PrepareLocalConversationArtifactsRequest(
                conversationId = conversationId,
                env = LOCAL_CONVERSATION_SHARE_ENV,
                artifacts = artifacts,
            ),
        )
        if (result is HttpDataResult.Error) {
            FLogger.w(
                TAG,
                "Hub artifact prepare request failed: ${result.msg}, continuing without Hub resources",
            )
            return emptyList()
        }

        // bizResp carries the Hub's own code and payload, separate from the transport outcome
        // checked above.
        val data = (result as HttpDataResult.Success<LocalConversationArtifactsData>).bizResp
        if (data.code != HUB_SUCCESS_CODE || data.data == null) {
            FLogger.w(
                TAG,
                "Hub artifact prepare returned invalid response: " +
                    "code=${data.code}, msg=${data.msg}, hasData=${data.data != null}, " +
                    "continuing without Hub resources",
            )
            return emptyList()
        }
        // Re-reads data.data, which the check above proved non-null.
        val payload = checkNotNull(data.data)

        // Complete hands back resources now; Processing gives a task id and a retry delay that
        // drive polling.
        return when (val state = evaluateHubArtifactState(payload)) {
            is HubArtifactPrepareState.Complete -> {
                logHubTerminalState(
                    phase = "prepare",
                    data = payload,
                    resourceCount = state.resources.size,
                )
                state.resources
            }

            is HubArtifactPrepareState.Processing -> {
                pollHubArtifacts(
                    taskId = state.taskId,
                    conversationId = conversationId,
                    initialRetryAfterMs = state.retryAfterMs,
                )
            }
        }
    }

    /**
     * Polls the status endpoint with the server's suggested delays until Complete, an error or the
     * deadline. The deadline uses the monotonic nanoTime clock: 120,000 ms × 1,000,000 = 1.2e11 ns
     * after entry.
     */
    private suspend fun pollHubArtifacts(
        taskId: String,
        conversationId: String,
        initialRetryAfterMs: Long,
    ): List<LocalConversationShareResource> {
        val deadlineNanos = System.nanoTime() + RESOURCE_PREPARE_TIMEOUT_MS * NANOS_PER_MILLISECOND
        if (System.nanoTime() >= deadlineNanos) {
            FLogger.w(
                TAG,
                "Hub artifact status polling timed out: taskId=$taskId, continuing without Hub resources",
            )
            return emptyList()
        }

        // The first status call waits for the delay suggested by the prepare response.
        delay(initialRetryAfterMs)
        while (true) {
            val statusResult = IConversationShareApi.getLocalConversationArtifactsStatus(
                LocalConversationArtifactsStatusRequest(
                    taskId = taskId,
                    conversationId = conversationId,
                ),
            )
            if (statusResult is HttpDataResult.Error) {
                FLogger.w(
                    TAG,
                    "Hub artifact status request failed: " +
                        "taskId=$taskId, msg=${statusResult.msg}, continuing without Hub resources",
                )
                return emptyList()
            }

            val statusData = (statusResult as HttpDataResult.Success<LocalConversationArtifactsData>).bizResp
            if (statusData.code != HUB_SUCCESS_CODE || statusData.data == null) {
                FLogger.w(
                    TAG,
                    "Hub artifact status returned invalid response: " +
                        "taskId=$taskId, code=${statusData.code}, msg=${statusData.msg}, " +
                        "hasData=${statusData.data != null}, continuing without Hub resources",
                )
                return emptyList()
            }
            val payload = checkNotNull(statusData.data)

            // Unlike the prepare step, the task id is passed here along with the payload.
            when (val state = evaluateHubArtifactState(payload, taskId)) {
                is HubArtifactPrepareState.Complete -> {
                    logHubTerminalState(
                        phase = "poll",
                        data = payload,
                        resourceCount = state.resources.size,
                    )
                    return state.resources
                }

                is HubArtifactPrepareState.Processing -> {
                    // The deadline is checked only between polls, and the sleep comes after the
                    // check, so a check at 119 s with a 5 s retry hint still sends one more
                    // request at about 124 s.
                    if (System.nanoTime() >= deadlineNanos) {
                        FLogger.w(
                            TAG,
                            "Hub artifact status polling timed out: taskId=$taskId, continuing without Hub resources",
                        )
                        return emptyList()
                    }
                    delay(state.retryAfterMs)
                }
            }
        }
    }

    private fun logHubTerminalState(
        phase: String,
        data: LocalConversationArtifactsData,
        resourceCount: Int,
    ) {
        // A missing failedTargets list is printed as [].
        FLogger.i(
            TAG,
            "Hub artifact $phase reached terminal state: " +
                "status=${data.status}, resourceCount=$resourceCount, " +
                "failedTargets=${data.failedTargets ?: emptyList()}, " +
                "error=${data.error?.message}",
        )
    }

    /**
     * Runs on ioDispatcher because downloads and uploads use blocking execute calls. It resolves
     * every download URL before any transfer begins, then transfers in parallel under the shared
     * semaphore.
     */
    @Suppress("LongMethod")
    private suspend fun prepareLocalAttachments(
        cliConversationId: String,
        attachments: List<UserAttachmentInfo>,
    ): Result<List<LocalConversationShareResource>> = withContext(ioDispatcher) {
        coroutineScope {
            val attachmentsWithResource = attachments.mapNotNull { attachment ->
                attachment.resourceOid?.let { oid -> attachment to oid }
            }
            if (attachmentsWithResource.isEmpty()) {
                return@coroutineScope Result.success(emptyList())
            }

            // Maps each oid to its download URL across all biz type groups; if two groups return
            // the same oid, the later group's URL wins.
            val urlMap = linkedMapOf<String, String>()
            try {
                val loginService = ServiceManager.get().getService(ILoginService::class.java)
                // A missing login service or account info counts as not TOB, and that flag is what
                // feeds isSaasAccount.
                val isTob = loginService?.getAccountInfo()?.accountType == AccountType.TOB
                // One getResourceUrl call per biz type with that group's distinct oids; the null
                // group is sent as Image but stays separate, so it costs its own request.
                attachmentsWithResource
                    .groupBy { (attachment, _) ->
                        resolveConversationShareResourceBizType(attachment.uri, isTob)
                    }
                    .forEach { (bizType, grouped) ->
                        val response = resourceApi.getResourceUrl(
                            GetResourceUrlRequest(
                                uris = grouped.map { it.second }.distinct(),
                                bizType = bizType ?: BizType.Image,
                            ),
                        )
                        urlMap.putAll(response.urlMap)
                    }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Any URL resolution error fails the whole TOS branch before a single download
                // starts.
                FLogger.e(TAG, "Failed to resolve resource URLs", e)
                return@coroutineScope Result.failure(e)
            }

            // This iterates only the attachments with an oid. Attachments lacking an oid were
            // filtered out above and are skipped.
            val tasks = attachmentsWithResource.map { (attachment, _) ->
                async {
                    attachmentTransferSemaphore.withPermit {
                        val oid = attachment.resourceOid
                            ?: return@withPermit Result.failure(
                                IllegalStateException("resource oid is empty for ${attachment.uri}"),
                            )
                        // An oid that the resolver left out, or returned blank, fails only this
                        // attachment's task.
                        val downloadUrl = urlMap[oid]?.takeIf { it.isNotBlank() }
                            ?: return@withPermit Result.failure(
                                IllegalStateException("No download URL for oid=$oid"),
                            )
                        uploadSingleAttachment(
                            attachment = attachment,
                            downloadUrl = downloadUrl,
                            needsDecode = attachment.needsDecode,
                            cliConversationId = cliConversationId,
                        )
                    }
                }
            }

            // Tasks that end in Result.failure do not cancel their siblings, so every transfer
            // finishes before the first failure in input order is returned; an exception thrown
            // out of uploadSingleAttachment instead propagates and cancels the scope.
            val results = tasks.awaitAll()
            val firstFailure = results.firstOrNull { it.isFailure }
            if (firstFailure != null) {
                return@coroutineScope Result.failure(firstFailure.exceptionOrNull()!!)
            }

            // Every result is a success here, so this keeps all resources in attachment order.
            Result.success(results.mapNotNull { it.getOrNull() })
        }
    }

    /**
     * Download, optional decode, hash, presign and PUT for one attachment; download, presign and
     * PUT problems come back as Result.failure rather than being thrown.
     */
    @Suppress("ReturnCount")
    private suspend fun uploadSingleAttachment(
        attachment: UserAttachmentInfo,
        downloadUrl: String,
        needsDecode: Boolean,
        cliConversationId: String,
    ): Result<LocalConversationShareResource> {
        val fileData = try {
            downloadFile(downloadUrl)
        } catch (e: Exception) {
            FLogger.e(TAG, "Download failed for ${attachment.filename}", e)
            return Result.failure(e)
        }

        // An empty body is rejected rather than uploaded as a zero-length resource.
        if (fileData.isEmpty()) {
            return Result.failure(IllegalStateException("Download returned empty data for ${attachment.uri}"))
        }

        val uploadData = if (needsDecode) decodeContent(fileData) else fileData
        // Hashes the bytes actually uploaded, after any decoding, so the presign length and hash
        // match the PUT body; the value is "sha256:" followed by 64 lowercase hex characters.
        val sha256 = "sha256:${sha256Hex(uploadData)}"

        // The CLI conversation id fills both session ids; path is the attachment's remotePath.
        val presignResult = IConversationShareApi.presignUploadResource(
            PresignUploadResourceRequest(
                localSessionId = cliConversationId,
                chatSessionId = cliConversationId,
                path = attachment.remotePath,
                kind = KIND_ATTACHMENT,
                contentLength = uploadData.size.toLong(),
                contentHash = sha256,
                env = LOCAL_CONVERSATION_SHARE_ENV,
            ),
        )
        if (presignResult is HttpDataResult.Error) {
            return Result.failure(Exception(presignResult.msg))
        }

        val presignResp = (presignResult as HttpDataResult.Success<PresignUploadResourceData>).bizResp
        if (!presignResp.isSuccess) {
            return Result.failure(
                IllegalStateException("presign failed: code=${presignResp.code}, msg=${presignResp.msg}"),
            )
        }

        val presignData = presignResp.data
            ?: return Result.failure(IllegalStateException("presign data is null"))
        val uploadUrl = presignData.uploadUrl?.takeIf { it.isNotBlank() }
            ?: return Result.failure(IllegalStateException("upload_url is empty"))
        val resourceUri = presignData.resourceUri?.takeIf { it.isNotBlank() }
            ?: return Result.failure(IllegalStateException("resource_uri is empty"))
        // Absent or malformed header JSON yields no extra headers rather than a failure.
        val uploadHeaders = parseUploadHeaders(presignData.uploadHeaders)

        try {
            putUpload(uploadUrl, uploadData, uploadHeaders)
        } catch (e: Exception) {
            FLogger.e(TAG, "PUT upload failed for ${attachment.filename}", e)
            return Result.failure(e)
        }

        // The resource reuses remotePath and the same hash sent to presign; fileToken stays null.
        return Result.success(
            LocalConversationShareResource(
                path = attachment.remotePath,
                resourceUri = resourceUri,
                kind = KIND_ATTACHMENT,
                contentHash = sha256,
            ),
        )
    }

    /**
     * Reads the whole file into memory through a fresh client built for each call, with common
     * params turned off. The 50 MiB cap (52,428,800 bytes) is sent as maxLength and also enforced
     * while reading: exactly 52,428,800 bytes pass, and one byte more throws.
     */
    private fun downloadFile(url: String): ByteArray {
        val retrofit = RetrofitUtils.createSsRetrofit(
            "https://placeholder.example/",
            emptyList(),
            null,
        )
        val service = retrofit.create(BinaryFetchApi::class.java)
            ?: throw IllegalStateException("Failed to create TTNet retrofit for download")
        val response = service.download(
            url = url,
            maxLength = MAX_DOWNLOAD_SIZE_BYTES.toInt(),
            addCommonParam = false,
        ).execute()
        val body: TypedInput = response.body()
            ?: throw IllegalStateException("download failed: empty response body")
        // use closes the response stream whether the read loop finishes or throws.
        return body.`in`().use { input ->
            val output = ByteArrayOutputStream()
            val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
            var totalRead = 0L
            while (true) {
                val bytesRead = input.read(buffer)
                if (bytesRead == -1) {
                    break
                }
                totalRead += bytesRead
                if (totalRead > MAX_DOWNLOAD_SIZE_BYTES) {
                    throw IllegalStateException("file too large: exceeded $MAX_DOWNLOAD_SIZE_BYTES bytes during read")
                }
                output.write(buffer, 0, bytesRead)
            }
            output.toByteArray()
        }
    }

    /**
     * PUTs raw octet-stream bytes to the presigned URL; the interceptor appends the presign
     * headers to the request's existing headers rather than replacing them.
     */
    private fun putUpload(url: String, data: ByteArray, headers: Map<String, String>) {
        val retrofit = RetrofitUtils.createSsRetrofit(
            "https://placeholder.example/",
            listOf(
                Interceptor { chain ->
                    val request = chain?.request() ?: return@Interceptor null
                    val newHeaders = request.headers.toMutableList()
                    headers.forEach { (key, value) ->
                        newHeaders.add(Header(key, value))
                    }
                    chain.proceed(request.newBuilder().headers(newHeaders).build())
                },
            ),
            null,
        )
        val service = retrofit.create(BinaryUploadApi::class.java)
            ?: throw IllegalStateException("Failed to create TTNet retrofit for upload")
        val response = service.upload(
            url = url,
            body = TypedByteArray("application/octet-stream", data),
            addCommonParam = false,
        ).execute()
        // Any status outside 200..299 throws; the body of a 2xx response is ignored.
        if (response.code() !in HTTP_SUCCESS_MIN..HTTP_SUCCESS_MAX) {
            throw IllegalStateException("PUT upload failed: HTTP ${response.code()}")
        }
    }

    /**
     * Formats each digest byte as two lowercase hex digits; Java's formatter treats negative bytes
     * as unsigned, so -1 becomes "ff" and the 32-byte digest becomes 64 characters.
     */
    private fun sha256Hex(data: ByteArray): String {
        val digest = MessageDigest.getInstance("SHA-256").digest(data)
        return buildString {
            digest.forEach {
                append("%02x".format(it))
            }
        }
    }

    /**
     * Expects a JSON object mapping strings to strings; null, blank input, a JSON null or text
     * that Gson cannot parse all give an empty map.
     */
    private fun parseUploadHeaders(headersJson: String?): Map<String, String> {
        if (headersJson.isNullOrBlank()) return emptyMap()
        return try {
            val type = object : TypeToken<Map<String, String>>() {}.type
            Gson().fromJson<Map<String, String>>(headersJson, type) ?: emptyMap()
        } catch (e: Exception) {
            emptyMap()
        }
    }

    /**
     * GET to the full download URL passed in each call, with the size cap sent through MaxLength.
     */
    private interface BinaryFetchApi {
        @GET
        fun download(
            @Url url: String,
            @MaxLength maxLength: Int,
            @AddCommonParam addCommonParam: Boolean,
        ): Call<TypedInput>
    }

    /**
     * PUT of a raw byte body to the presigned URL passed in each call.
     */
    private interface BinaryUploadApi {
        @PUT
        fun upload(
            @Url url: String,
            @Body body: TypedByteArray,
            @AddCommonParam addCommonParam: Boolean,
        ): Call<TypedInput>
    }

    companion object {
        private const val TAG = "ShareResourcePreparer"
        private const val KIND_ATTACHMENT = "attachment"
        /**
         * Compared with the Hub response's business code, not with the HTTP status.
         */
        private const val HUB_SUCCESS_CODE = 200L
        /**
         * Permit count of attachmentTransferSemaphore.
         */
        private const val MAX_CONCURRENT_ATTACHMENT_TRANSFERS = 2
        /**
         * 50 × 1024 × 1024 = 52,428,800 bytes.
         */
        private const val MAX_DOWNLOAD_SIZE_BYTES = 50L * 1024 * 1024
        private const val NANOS_PER_MILLISECOND = 1_000_000L
        /**
         * Two-minute polling deadline for Hub artifacts.
         */
        private const val RESOURCE_PREPARE_TIMEOUT_MS = 120_000L
        private const val HTTP_SUCCESS_MIN = 200
        private const val HTTP_SUCCESS_MAX = 299
    }
}
