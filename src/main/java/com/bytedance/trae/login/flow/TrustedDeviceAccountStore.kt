/*
 * Loads the saved trusted-device account in a suspending call, returning null when there is none.
 */
package com.bytedance.trae.login.flow

interface TrustedDeviceAccountStore {
    suspend fun load(): TrustedDeviceAccount?
}
