/*
 * Declares the HTTP endpoints for sharing conversations. Each endpoint has a companion suspend
 * wrapper that builds the service, picks the host and headers, logs, and returns an
 * HttpDataResult. Cloud share, local share, presign and audit calls go to the REMOTE host with an
 * authorization header built from the login service's xtToken. Artifact prepare and status calls
 * go to the AI host with DebugSettings default headers instead. The prepare response carries a
 * taskId that the status request takes, and status results list HubLocalConversationShareResource
 * entries. buildShareUrl turns the shareSessionId returned in ShareLinkInfo into a link.
 */
package com.bytedance.trae.conversation.chat.share

import com.bytedance.retrofit2.http.Body
import com.bytedance.retrofit2.http.GET
import com.bytedance.retrofit2.http.POST
import com.bytedance.retrofit2.http.Path
import com.bytedance.trae.common.apphost.AppHost
import com.bytedance.trae.login.api.ILoginService
import com.bytedance.trae.network.DebugSettings
import com.bytedance.trae.network.HostResolver
import com.bytedance.trae.network.HostType
import com.bytedance.trae.network.TraeHttpConnection
import com.bytedance.trae.network.response.BizResponse
import com.bytedance.trae.network.response.HttpDataResult
import com.bytedance.trae.utils.logger.FLogger
import com.ss.android.ugc.aweme.framework.services.ServiceManager
import java.util.concurrent.CancellationException

/**
 * Public env value for the local-share requests; the companion wrappers only log request.env and
 * never read this constant themselves.
 */
const val LOCAL_CONVERSATION_SHARE_ENV = "local"

/**
 * Scheme prefix placed before the token, separated by one space, in the authorization header
 * value.
 */
private const val CLOUD_IDE_AUTH_SCHEME = "Cloud-IDE-JWT"

private const val TAG = "ConversationShareApi"

/**
 * Trims the token and returns a one-entry map, so " abc " yields authorization "Cloud-IDE-JWT
 * abc". A blank or whitespace-only token yields an empty map, so the request goes out with no
 * authorization header rather than a bare scheme.
 */
fun buildConversationShareAuthorizationHeaders(ideToken: String): Map<String, String> {
    val normalizedToken = ideToken.trim()
    if (normalizedToken.isEmpty()) {
        return emptyMap()
    }
    return mapOf("authorization" to "$CLOUD_IDE_AUTH_SCHEME $normalizedToken")
}

/**
 * Always adds the client-type header first, then merges in the authorization entry, which is
 * present only when the token is not blank.
 */
fun buildConversationSharePresignHeaders(ideToken: String): Map<String, String> {
    return buildMap {
        put("X-Trae-Client-Type", "lite")
        putAll(buildConversationShareAuthorizationHeaders(ideToken))
    }
}

/**
 * 对话分享 API 服务
 */
interface IConversationShareApi {

    /**
     * 创建分享链接
     */
    @POST("api/remote/v1/share")
    suspend fun createShareLink(@Body request: CreateShareRequest): BizResponse<ShareLinkInfo>

    /**
     * 创建纯本地会话分享链接。
     */
    @POST("api/remote/v1/share/local_conversation")
    suspend fun createLocalConversationShareLink(
        @Body request: CreateLocalConversationShareRequest
    ): BizResponse<ShareLinkInfo>

    /**
     * 查询本地会话分享 artifacts 生成状态。
     */
    @POST("api/solo_hub/v1/conversations/share/artifacts/status")
    suspend fun getLocalConversationArtifactsStatus(
        @Body request: LocalConversationArtifactsStatusRequest
    ): BizResponse<LocalConversationArtifactsData>

    /**
     * prepare 本地会话分享 artifacts。
     */
    @POST("api/solo_hub/v1/conversations/share/artifacts/prepare")
    suspend fun prepareLocalConversationArtifacts(
        @Body request: PrepareLocalConversationArtifactsRequest
    ): BizResponse<LocalConversationArtifactsData>

    /**
     * 获取单条资源的预签名上传地址。
     */
    @POST("api/remote/v1/share/local_conversation/resources/presign-upload")
    suspend fun presignUploadResource(
        @Body request: PresignUploadResourceRequest
    ): BizResponse<PresignUploadResourceData>

    /**
     * 查询分享链接的审核状态
     */
    @GET("api/remote/v1/share/{share_session_id}/audit_status")
    suspend fun getShareAuditStatus(
        @Path("share_session_id") shareSessionId: String
    ): BizResponse<ShareAuditStatusData>

    /**
     * Every wrapper here creates the service, calls the endpoint, logs and returns
     * HttpDataResult.Success wrapping the whole BizResponse without checking its code, so callers
     * must inspect code and data themselves. Any Throwable other than cancellation becomes
     * HttpDataResult.Error with code -1000 and the exception message, or an empty message when it
     * has none.
     */
    companion object {

        suspend fun createShareLink(request: CreateShareRequest): HttpDataResult<ShareLinkInfo> {
            // Logs only the chat session id and the number of turn ids, not their contents.
            FLogger.i("ConversationShareApi", "createShareLink request: chatSessionId=${request.chatSessionId}, turnCount=${request.turnIds.size}")
            return try {
                // The service is built on every call, and the headers are computed at that moment
                // from the current token, so a token change applies to the next request.
                val api = TraeHttpConnection.createService(
                    SERVICE_KEY,
                    IConversationShareApi::class.java,
                    baseUrl = HostResolver.getBaseUrl(HostType.REMOTE),
                    headers = remoteShareAuthorizationHeaders()
                )
                val response = api.createShareLink(request)
                FLogger.i(
                    "ConversationShareApi",
                    "createShareLink success: code=${response.code}, msg=${response.msg}, shareSessionId=${response.data?.shareSessionId}"
                )
                HttpDataResult.Success(response)
            } catch (e: CancellationException) {
                FLogger.i("ConversationShareApi", "createShareLink cancelled")
                throw e
            } catch (e: Throwable) {
                FLogger.e("ConversationShareApi", "createShareLink error: ${e::class.java.name}: ${e.message}", e)
                HttpDataResult.Error(-1000, e.message ?: "", e)
            }
        }

        /**
         * 构建分享 URL，海外与国内使用不同域名
         */
        fun buildShareUrl(shareSessionId: String): String {
            // The domain depends only on AppHost.isOversea(). The session id is inserted into the
            // path as given, and a fixed enter_from query parameter is appended.
            val domain = if (AppHost.isOversea()) "share.overseas.example" else "share.domestic.example"
            return "https://$domain/share/$shareSessionId?enter_from=mobile"
        }

        /**
         * prepare 本地会话 artifacts。
         */
        suspend fun prepareLocalConversationArtifacts(
            request: PrepareLocalConversationArtifactsRequest,
        ): HttpDataResult<LocalConversationArtifactsData> {
            FLogger.i(
                "ConversationShareApi",
                "prepareLocalConversationArtifacts request: conversationId=${request.conversationId}, artifactCount=${request.artifacts.size}, env=${request.env}"
            )
            return try {
                // Uses the AI host and DebugSettings default headers, not the login-token
                // authorization header used by the remote share endpoints.
                val api = TraeHttpConnection.createService(
                    ARTIFACTS_PREPARE_SERVICE_KEY,
                    IConversationShareApi::class.java,
                    baseUrl = HostResolver.getBaseUrl(HostType.AI),
                    headers = DebugSettings.buildDefaultHeaders(),
                )
                // The response's taskId is the value a LocalConversationArtifactsStatusRequest
                // takes for later status queries.
                val response = api.prepareLocalConversationArtifacts(request)
                FLogger.i(
                    "ConversationShareApi",
                    "prepareLocalConversationArtifacts success: code=${response.code}, msg=${response.msg}, taskId=${response.data?.taskId}, status=${response.data?.status}"
                )
                HttpDataResult.Success(response)
            } catch (e: CancellationException) {
                FLogger.i("ConversationShareApi", "prepareLocalConversationArtifacts cancelled")
                throw e
            } catch (e: Throwable) {
                FLogger.e("ConversationShareApi", "prepareLocalConversationArtifacts error: ${e::class.java.name}: ${e.message}", e)
                HttpDataResult.Error(-1000, e.message ?: "", e)
            }
        }

        /**
         * 查询本地会话分享 artifacts 生成状态。
         */
        suspend fun getLocalConversationArtifactsStatus(
            request: LocalConversationArtifactsStatusRequest,
        ): HttpDataResult<LocalConversationArtifactsData> {
            FLogger.i(
                "ConversationShareApi",
                "getLocalConversationArtifactsStatus request: taskId=${request.taskId}"
            )
            return try {
                val api = TraeHttpConnection.createService(
                    ARTIFACTS_STATUS_SERVICE_KEY,
                    IConversationShareApi::class.java,
                    baseUrl = HostResolver.getBaseUrl(HostType.AI),
                    headers = DebugSettings.buildDefaultHeaders(),
                )
                val response = api.getLocalConversationArtifactsStatus(request)
                FLogger.i(
                    "ConversationShareApi",
                    "getLocalConversationArtifactsStatus success: code=${response.code}, msg=${response.msg}, taskId=${response.data?.taskId}, status=${response.data?.status}, resourceCount=${response.data?.shareResources.orEmpty().size}"
                )
                HttpDataResult.Success(response)
            } catch (e: CancellationException) {
                FLogger.i("ConversationShareApi", "getLocalConversationArtifactsStatus cancelled")
                throw e
            } catch (e: Throwable) {
                FLogger.e("ConversationShareApi", "getLocalConversationArtifactsStatus error: ${e::class.java.name}: ${e.message}", e)
                HttpDataResult.Error(-1000, e.message ?: "", e)
            }
        }

        // Creates the link for a purely local conversation. It uses the same remote host and
        // authorization headers as createShareLink but its own service key, and it logs message
        // count, resource count and env.
        suspend fun createLocalConversationShareLink(
            request: CreateLocalConversationShareRequest,
        ): HttpDataResult<ShareLinkInfo> {
            FLogger.i(
                "ConversationShareApi",
                "createLocalConversationShareLink request: localSessionId=${request.localSessionId}, messageCount=${request.messages.size}, resourceCount=${request.resources.size}, env=${request.env}",
            )
            return try {
                val api = TraeHttpConnection.createService(
                    LOCAL_CONVERSATION_SERVICE_KEY,
                    IConversationShareApi::class.java,
                    baseUrl = HostResolver.getBaseUrl(HostType.REMOTE),
                    headers = remoteShareAuthorizationHeaders(),
                )
                val response = api.createLocalConversationShareLink(request)
                FLogger.i(
                    "ConversationShareApi",
                    "createLocalConversationShareLink success: code=${response.code}, msg=${response.msg}, shareSessionId=${response.data?.shareSessionId}"
                )
                HttpDataResult.Success(response)
            } catch (e: CancellationException) {
                FLogger.i("ConversationShareApi", "createLocalConversationShareLink cancelled")
                throw e
            } catch (e: Throwable) {
                FLogger.e("ConversationShareApi", "createLocalConversationShareLink error: ${e::class.java.name}: ${e.message}", e)
                HttpDataResult.Error(-1000, e.message ?: "", e)
            }
        }

        /**
         * 申请单条资源的预签名上传地址。
         */
        suspend fun presignUploadResource(
            request: PresignUploadResourceRequest,
        ): HttpDataResult<PresignUploadResourceData> {
            FLogger.i(
                "ConversationShareApi",
                "presignUploadResource request: path=${request.path}, kind=${request.kind}, contentLength=${request.contentLength}, env=${request.env}",
            )
            return try {
                // Only this wrapper uses the presign header set, which always adds the client-type
                // header alongside the authorization entry.
                val api = TraeHttpConnection.createService(
                    LOCAL_CONVERSATION_PRESIGN_SERVICE_KEY,
                    IConversationShareApi::class.java,
                    baseUrl = HostResolver.getBaseUrl(HostType.REMOTE),
                    headers = remoteSharePresignHeaders(),
                )
                val response = api.presignUploadResource(request)
                FLogger.i(
                    "ConversationShareApi",
                    "presignUploadResource success: code=${response.code}, msg=${response.msg}, resourceUri=${response.data?.resourceUri}"
                )
                HttpDataResult.Success(response)
            } catch (e: CancellationException) {
                FLogger.i("ConversationShareApi", "presignUploadResource cancelled")
                throw e
            } catch (e: Throwable) {
                FLogger.e("ConversationShareApi", "presignUploadResource error: ${e::class.java.name}: ${e.message}", e)
                HttpDataResult.Error(-1000, e.message ?: "", e)
            }
        }

        /**
         * 远端分享接口使用的 Trae token 鉴权 header。
         */
        private fun remoteShareAuthorizationHeaders(): Map<String, String> {
            // Reads xtToken from the login service on each call. If the service is not registered
            // or the token is null, an empty string is passed and no authorization header results.
            val loginService = ServiceManager.get().getService(ILoginService::class.java)
            return buildConversationShareAuthorizationHeaders(loginService?.xtToken.orEmpty())
        }

        /**
         * 资源预签名接口单独走远端认证。
         */
        private fun remoteSharePresignHeaders(): Map<String, String> {
            // Same token lookup as above, but routed through the presign builder so the
            // client-type header is present even with a blank token.
            val loginService = ServiceManager.get().getService(ILoginService::class.java)
            return buildConversationSharePresignHeaders(loginService?.xtToken.orEmpty())
        }

        // Unlike the other wrappers, it logs no request line and rethrows cancellation without
        // logging it.
        suspend fun getShareAuditStatus(shareSessionId: String): HttpDataResult<ShareAuditStatusData> {
            return try {
                val api = TraeHttpConnection.createService(
                    AUDIT_SERVICE_KEY,
                    IConversationShareApi::class.java,
                    baseUrl = HostResolver.getBaseUrl(HostType.REMOTE),
                    headers = remoteShareAuthorizationHeaders()
                )
                val response = api.getShareAuditStatus(shareSessionId)
                FLogger.i(
                    "ConversationShareApi",
                    "getShareAuditStatus: status=${response.data?.status}, shareSessionId=$shareSessionId"
                )
                HttpDataResult.Success(response)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                FLogger.e("ConversationShareApi", "getShareAuditStatus error: ${e::class.java.name}: ${e.message}", e)
                HttpDataResult.Error(-1000, e.message ?: "", e)
            }
        }

        // Each wrapper passes its own key to TraeHttpConnection.createService; no two wrappers
        // share a key.
        private const val SERVICE_KEY = "conversation_share"
        private const val ARTIFACTS_PREPARE_SERVICE_KEY = "conversation_share_artifacts_prepare"
        private const val ARTIFACTS_STATUS_SERVICE_KEY = "conversation_share_artifacts_status"
        private const val LOCAL_CONVERSATION_SERVICE_KEY = "conversation_share_local"
        private const val LOCAL_CONVERSATION_PRESIGN_SERVICE_KEY = "conversation_share_presign_upload"
        private const val AUDIT_SERVICE_KEY = "conversation_share_audit"
    }
}
