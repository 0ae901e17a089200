/*
 * Keeps one volatile base URL that any thread can read; null means no override is set.
 */
package com.bytedance.trae.network

/** Overrides an end-to-end run sets: a base URL that replaces the origin of every shared-code request. */
object E2ENetworkOverrides {
    @Volatile
    var baseUrl: String? = null

    fun overrideBaseUrlOrNull(): String? = baseUrl
}
