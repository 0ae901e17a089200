/*
 * Sends user feedback to the backend, choosing a consumer or an enterprise route from the
 * account's isEnterprise flag. For consumer uploads, it fetches an STS credential from the
 * Notification host. The credential is paired with a store key built from the user id, the media
 * kind, the injected clock and the media id. For enterprise uploads, it requests pre-signed URLs
 * for object keys from the Ai host, with an optional token header. On submit, the feedback type is
 * mapped to an issue type and subtype, and a request is built with up to nine assets and device
 * parameters, then posted to the matching route. Every public call runs inside
 * withRepositoryContext on the injected dispatcher.
 */
package com.bytedance.trae.kmp.home.setting.feedback

import com.bytedance.trae.kmp.home.setting.viewmodel.FeedbackType
import com.bytedance.trae.kmp.host.KmpHostInfo
import com.bytedance.trae.kmp.network.KmpHostResolver
import com.bytedance.trae.kmp.network.KmpHostType
import com.bytedance.trae.kmp.network.KmpHttpClient
import com.bytedance.trae.kmp.network.KmpHttpRequestOptions
import com.bytedance.trae.kmp.network.KmpRequestAuth
import com.bytedance.trae.kmp.repository.withRepositoryContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.serialization.json.Json

/**
 * 生产反馈仓库实现。
 */
internal class DefaultFeedbackRepository(
    private val httpClient: KmpHttpClient,
    private val hostInfo: KmpHostInfo,
    private val enterpriseTokenProvider: FeedbackEnterpriseTokenProvider = FeedbackEnterpriseTokenProvider { "" },
    private val repositoryDispatcher: CoroutineDispatcher = Dispatchers.Default,
    private val nowMillis: () -> Long = { 0L },
) : FeedbackRepository {
    // Returns null unless the body exists, reports success and carries an stsToken, the HTTP
    // status is 2xx and the token passes isValid; the upload domain is resolved from the Imagex
    // host.
    override suspend fun consumerUploadCredential(
        account: FeedbackAccount,
        media: FeedbackPickedMedia,
    ): FeedbackConsumerUploadCredential? = withRepositoryContext(repositoryDispatcher) {
        val response = httpClient.postResult(
            hostType = KmpHostType.Notification,
            path = CONSUMER_TOKEN_PATH,
            body = EMPTY_JSON_OBJECT,
            options = CONSUMER_OPTIONS,
            deserializer = FeedbackConsumerTokenDto.serializer(),
        )
        // The null-safe chain returns null before the status check, so a missing or unsuccessful
        // body never reaches the range test.
        val stsToken = response.data?.takeIf { it.success }?.data?.stsToken ?: return@withRepositoryContext null
        if (response.statusCode !in HTTP_SUCCESS_RANGE || !stsToken.isValid) {
            return@withRepositoryContext null
        }
        FeedbackConsumerUploadCredential(
            accessKeyId = stsToken.accessKeyId,
            secretAccessKey = stsToken.secretAccessKey,
            sessionToken = stsToken.sessionToken,
            serviceId = stsToken.serviceId,
            uploadDomain = KmpHostResolver.host(KmpHostType.Imagex, hostInfo),
            storeKey = storeKey(account, media),
        )
    }

    override suspend fun prepareEnterpriseUpload(
        account: FeedbackAccount,
        objectKeys: List<String>,
    ): Map<String, String> {
        // The token header is attached only when a non-blank enterprise token is found; an empty
        // key list returns an empty map without any request.
        return preSignedUrls(actionType = 1, objectKeys = objectKeys, headers = enterpriseTokenHeaders(account))
    }

    override suspend fun submit(submission: FeedbackSubmission): FeedbackSubmitResult = withRepositoryContext(repositoryDispatcher) {
        val mapping = mapping(submission.type)
        val request = FeedbackCreateRequestDto(
            issueType = mapping.issueType,
            issueDescription = submission.description,
            issueAssets = submission.attachments.take(9).map { attachment ->
                FeedbackCreateAssetDto(
                    type = if (attachment.type.startsWith("video", ignoreCase = true)) "video" else "image",
                    url = if (submission.account.isEnterprise) null else attachment.remoteRef,
                    objectKey = if (submission.account.isEnterprise) attachment.remoteRef else null,
                )
            },
            contactInfo = submission.contactInfo,
            sessionId = submission.sessionId,
            errorCode = submission.errorCode,
            model = submission.model,
            modelStrategy = submission.modelStrategy,
            replyToMessageId = submission.replyToMessageId,
            errorMessage = submission.errorMessage,
            agentType = submission.agentType,
            userConfig = emptyMap(),
            packageType = hostInfo.packageType,
            commonParam = commonParameters(submission.account, mapping.subtype),
        )
        // The headers, host, path and request options all branch on the same flag, so an
        // enterprise submission always goes to the Ai host with ENTERPRISE_OPTIONS.
        val headers = if (submission.account.isEnterprise) enterpriseTokenHeaders(submission.account) else emptyMap()
        val hostType = if (submission.account.isEnterprise) KmpHostType.Ai else KmpHostType.Notification
        val path = if (submission.account.isEnterprise) ENTERPRISE_CREATE_PATH else CONSUMER_CREATE_PATH
        val response = httpClient.postResult(
            hostType = hostType,
            path = path,
            body = json.encodeToString(FeedbackCreateRequestDto.serializer(), request),
            headers = headers,
            options = if (submission.account.isEnterprise) ENTERPRISE_OPTIONS else CONSUMER_OPTIONS,
            deserializer = FeedbackCreateResponseDto.serializer(),
        )
        // Success needs both a 2xx status and success == true in the body; otherwise the server
        // message is used, falling back to the HTTP status message.
        if (response.statusCode in HTTP_SUCCESS_RANGE && response.data?.success == true) {
            FeedbackSubmitResult.Success
        } else {
            FeedbackSubmitResult.Failure(response.data?.message ?: response.statusMessage)
        }
    }

    private suspend fun preSignedUrls(
        actionType: Int,
        objectKeys: List<String>,
        headers: Map<String, String> = emptyMap(),
    ): Map<String, String> = withRepositoryContext(repositoryDispatcher) {
        // Skips the network call entirely when there is nothing to sign.
        if (objectKeys.isEmpty()) {
            return@withRepositoryContext emptyMap()
        }
        val response = httpClient.postResult(
            hostType = KmpHostType.Ai,
            path = PRE_SIGNED_URL_PATH,
            body = json.encodeToString(
                FeedbackPreSignedUrlRequestDto.serializer(),
                FeedbackPreSignedUrlRequestDto(actionType, objectKeys),
            ),
            headers = headers,
            options = ENTERPRISE_OPTIONS,
            deserializer = FeedbackPreSignedUrlResponseDto.serializer(),
        )
        // A non-2xx status or a missing body both yield an empty map rather than null, so callers
        // cannot tell the two apart.
        response.data?.preSignedUrls?.takeIf { response.statusCode in HTTP_SUCCESS_RANGE } ?: emptyMap()
    }

    // Region is "CN" on mainland hosts and aiRegion otherwise. tenantId becomes null when blank,
    // tenantName is kept only for enterprise accounts, and subtypes is null or a one-element list.
    private fun commonParameters(account: FeedbackAccount, subtype: String?): FeedbackCommonParamDto = FeedbackCommonParamDto(
        deviceId = hostInfo.deviceId,
        uid = account.userId,
        region = if (hostInfo.isMainland) "CN" else hostInfo.aiRegion,
        aiRegion = hostInfo.aiRegion,
        os = if (hostInfo.isIOS) "ios" else "android",
        appVersionName = hostInfo.appVersionName,
        appVersionCode = hostInfo.appVersionCode,
        channel = hostInfo.channel,
        sysName = hostInfo.osName,
        sysVer = hostInfo.osVersion,
        deviceModel = hostInfo.deviceModel,
        deviceBrand = hostInfo.deviceManufacturer,
        appLanguage = hostInfo.languageCode,
        sysLanguage = hostInfo.storeCountryCode,
        accountType = account.accountType,
        packageType = hostInfo.packageType,
        tenantId = account.tenantId.takeIf(String::isNotBlank),
        tenantName = account.tenantName.takeIf { account.isEnterprise },
        subtypes = subtype?.let(::listOf),
    )

    private fun enterpriseToken(account: FeedbackAccount): String {
        // A non-blank token on the account wins; the provider is consulted only when the account's
        // token is blank.
        return account.enterpriseToken.ifBlank { enterpriseTokenProvider.token() }
    }

    private fun enterpriseTokenHeaders(account: FeedbackAccount): Map<String, String> =
        enterpriseToken(account).takeIf(String::isNotBlank)?.let { mapOf(ENTERPRISE_TOKEN_HEADER to it) }.orEmpty()

    private fun storeKey(account: FeedbackAccount, media: FeedbackPickedMedia): String {
        val scene = if (media.kind == FeedbackAttachmentKind.Video) "video" else "image"
        // The extension is lowercased, so "clip.MP4" gives "mp4". A name with no dot uses the
        // scene, so "photo" for an image gives "image". For example, user 42, video, clock 1000
        // and id a give "feedback/42/video/1000_a.mp4".
        val extension = media.displayName.substringAfterLast('.', missingDelimiterValue = scene).lowercase()
        return "feedback/${account.userId}/$scene/${nowMillis()}_${media.id}.$extension"
    }

    private fun mapping(feedbackType: FeedbackType): FeedbackTypeMapping = when (feedbackType) {
        // Bug maps to a null subtype, which makes commonParameters send subtypes as null.
        FeedbackType.Suggestion -> FeedbackTypeMapping("newidea", "product-suggestion")
        FeedbackType.Account -> FeedbackTypeMapping("bugreport", "account-login-device")
        FeedbackType.Bug -> FeedbackTypeMapping("bugreport", null)
        FeedbackType.Crash -> FeedbackTypeMapping("bugreport", "crash")
        FeedbackType.Other -> FeedbackTypeMapping("bugreport", "other")
    }

    private companion object {
        /**
         * Consumer calls use CloudIdeJwtAuthorization. The enterprise options set no auth, and
         * enterprise calls carry the token header instead.
         */
        val CONSUMER_OPTIONS = KmpHttpRequestOptions(
            operationName = "feedback",
            auth = KmpRequestAuth.CloudIdeJwtAuthorization,
            hostType = KmpHostType.Notification,
        )
        val ENTERPRISE_OPTIONS = KmpHttpRequestOptions(
            operationName = "feedback",
            hostType = KmpHostType.Ai,
        )

        /**
         * This instance only encodes requests here. explicitNulls = false drops null fields, such
         * as url on enterprise assets, while encodeDefaults keeps default-valued fields in the
         * body.
         */
        val json = Json {
            encodeDefaults = true
            explicitNulls = false
            ignoreUnknownKeys = true
        }

        const val ENTERPRISE_TOKEN_HEADER = "x-icube-token"
        const val EMPTY_JSON_OBJECT = "{}"

        const val PRE_SIGNED_URL_PATH = "/api/ide/v1/report/pre_signed_url"

        const val ENTERPRISE_CREATE_PATH = "/tob-admin/report/create"

        const val CONSUMER_TOKEN_PATH = "/icube/api/v1/report/token"

        const val CONSUMER_CREATE_PATH = "/icube/api/v1/report/create"

        /**
         * Inclusive 2xx range shared by every status check in this class.
         */
        val HTTP_SUCCESS_RANGE = 200..299
    }
}
