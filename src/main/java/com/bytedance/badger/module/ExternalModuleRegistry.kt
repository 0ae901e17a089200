/*
 * Process-wide feature-id map backed by a ConcurrentHashMap, so registrations from several threads
 * go through putIfAbsent atomically.
 */
package com.bytedance.badger.module

import java.util.concurrent.ConcurrentHashMap

/**
 * Modules the host registers for feature ids through Badger.registerBadgerModule.
 */
object ExternalModuleRegistry {
    private val providers = ConcurrentHashMap<Int, BadgerModuleBase>()

    /**
     * A feature id takes one module: registering a second one for it throws
     * IllegalArgumentException.
     */
    fun registerExternalProvider(featureId: Int, module: BadgerModuleBase) {
        // putIfAbsent returns the existing module on a clash, so a second call for id 1005 fails
        // require and the first module stays.
        require(providers.putIfAbsent(featureId, module) == null) { "feature $featureId already has a module" }
    }

    /** What the host registered, read by the native core with the built-in modules. */
    fun externalProviders(): Map<Int, BadgerModuleBase> = providers
}
