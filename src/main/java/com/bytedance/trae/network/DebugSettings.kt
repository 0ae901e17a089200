/*
 * Holds mutable overrides read by the network stack; each is volatile, so a change on one thread
 * is seen by requests on others. For example custom headers {"a": "1", "x-tt-env": "dev"} with
 * pre-release headers {"x-tt-env": "ppe_1"} give a=1 and x-tt-env=ppe_1.
 */
package com.bytedance.trae.network

/**
 * Developer overrides for the network stack, set by the debug menu, a test or the start command.
 */
object DebugSettings {
    /**
     * When set (for example "http://127.0.0.1:8080/"), every HostType resolves to this address:
     * the local backend stand-in.
     */
    @Volatile
    var backendBaseUrl: String? = null

    /** Extra headers sent with every request. */
    @Volatile
    var customHeaders: Map<String, String> = emptyMap()

    /** Headers that route requests to a pre-release environment; empty when none is chosen. */
    @Volatile
    var ppeHeaders: Map<String, String> = emptyMap()

    /** The pre-release environment the requests go to (the env header's value); empty when none. */
    val ppeEnv: String
        get() = ppeHeaders["x-tt-env"].orEmpty()

    /** A token_refresh_config JSON that wins over the remote setting; empty for none. */
    @Volatile
    private var tokenRefreshConfigOverride: String = ""

    fun getTokenRefreshConfigOverride(): String = tokenRefreshConfigOverride

    /**
     * Stored as given, with no check that it is JSON; setting "" removes the override.
     */
    fun setTokenRefreshConfigOverride(value: String) {
        tokenRefreshConfigOverride = value
    }

    /** The custom headers, then the pre-release ones (which win on the same name). */
    fun buildDefaultHeaders(): Map<String, String> = customHeaders + ppeHeaders
}
