/*
 * Provides shared code's HTTP client on Android. A single AndroidKmpHttpClient is created lazily,
 * with base URLs from HostResolver, headers from AuthHeaderProvider and logging from
 * LogEventReporter. toHostType puts an underscore between each lowercase-uppercase pair, then
 * uppercases the result, so FooBar becomes FOO_BAR. Adjacent capitals are never split, so ABc
 * becomes ABC.
 */
package com.bytedance.trae.kmp.network

import com.bytedance.trae.network.DebugSettings
import com.bytedance.trae.network.HostResolver
import com.bytedance.trae.network.HostType
import com.bytedance.trae.platform.api.ISdkCommonHttp
import com.bytedance.trae.utils.logger.FLogger

/** The shared code's HTTP client on Android: one instance over the platform network stack. */
object AndroidKmpHttpClientFactory {
    /**
     * Built on the first get() call using lazy's default synchronized mode, so every caller shares
     * the same instance.
     */
    private val client: KmpHttpClient by lazy {
        AndroidKmpHttpClient(
            rawClient = AndroidKmpRawHttpClient(),
            baseUrl = { hostType -> HostResolver.getBaseUrl(hostType.toHostType()) },
            headerProvider = AuthHeaderProvider,
            eventReporter = LogEventReporter,
        )
    }

    fun get(): KmpHttpClient = client

    /** KmpHostType.AiSuggest → HostType.AI_SUGGEST, and so on. */
    internal fun KmpHostType.toHostType(): HostType =
        HostType.valueOf(name.replace(Regex("([a-z])([A-Z])"), "$1_$2").uppercase())

    /** The debug headers, then the session token in the form the options ask for. */
    private object AuthHeaderProvider : KmpHttpHeaderProvider {
        override fun headers(
            options: KmpHttpRequestOptions,
            requestHeaders: Map<String, String>,
        ): Map<String, String> {
            // The token is read on every request, so a new token applies to the very next call.
            val token = ISdkCommonHttp.getToken()
            // An empty token sends no auth header, whatever options.auth asks for.
            val auth = if (token.isEmpty()) emptyMap() else when (options.auth) {
                KmpRequestAuth.None -> emptyMap()
                KmpRequestAuth.CloudIdeJwtAuthorization -> mapOf("Authorization" to "Cloud-IDE-JWT $token")
                KmpRequestAuth.CloudIdeToken -> mapOf("X-Cloudide-Token" to token)
                KmpRequestAuth.UserAuthorization -> mapOf("Authorization" to token)
            }
            // Map plus is right-biased: request headers override auth, and auth overrides the
            // debug defaults. For example, a caller that passes its own Authorization header
            // replaces the token header.
            return DebugSettings.buildDefaultHeaders() + auth + requestHeaders
        }
    }

    private object LogEventReporter : KmpHttpEventReporter {
        override fun report(event: KmpHttpRequestEvent) {
            // Logs the path, status code, cost and message; the event's headers are not logged.
            FLogger.i("KmpHttp", "path=${event.path} code=${event.code} cost=${event.costTimeMs}ms ${event.message}")
        }
    }
}
