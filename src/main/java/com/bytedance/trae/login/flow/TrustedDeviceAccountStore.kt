package com.bytedance.trae.login.flow

internal interface TrustedDeviceAccountStore {
    /**
     * A null result means no account could be loaded.
     */
    suspend fun load(): TrustedDeviceAccount?
}
