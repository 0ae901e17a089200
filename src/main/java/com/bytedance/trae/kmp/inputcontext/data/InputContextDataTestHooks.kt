/*
 * Test-only hooks that rewire the data layer by calling InputContextDataComponent.install. Tests
 * can install just a backend registry, or a registry with an environment, dispatcher, clock and
 * cache TTL. reset reinstalls an unconfigured registry, and invalidateCache clears the cache of
 * whichever repository is currently installed.
 */
package com.bytedance.trae.kmp.inputcontext.data

import kotlinx.coroutines.CoroutineDispatcher

object InputContextDataTestHooks {
    fun installRegistry(registry: InputContextBackendRegistry) {
        InputContextDataComponent.install(registry)
    }

    fun installFoundation(
        registry: InputContextBackendRegistry,
        environment: InputContextRuntimeEnvironment,
        dispatcher: CoroutineDispatcher,
        clock: InputContextClock,
        cacheTtlMillis: Long,
    ) {
        InputContextDataComponent.install(registry, environment, dispatcher, clock, cacheTtlMillis)
    }

    suspend fun invalidateCache() {
        InputContextDataComponent.repository.invalidateCache()
    }

    fun reset() {
        InputContextDataComponent.install(InputContextBackendRegistry.unconfigured())
    }
}
