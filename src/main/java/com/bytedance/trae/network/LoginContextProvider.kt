package com.bytedance.trae.network

/**
 * Logged-in context the network stack needs at request time, without
 * depending on a concrete auth implementation.
 */
interface LoginContextProvider {
    /**
     * Defaults to false, so implementers override it only when enterprise login applies.
     */
    val isEnterpriseLogin: Boolean get() = false
    val isBytecloudLogin: Boolean
    val aiRegion: AiRegion
    /** Whether the enterprise BOE environment is in use. */
    val isEnterpriseBoeEnv: Boolean get() = false
}
