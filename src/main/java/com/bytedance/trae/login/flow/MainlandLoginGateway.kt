/*
 * Declares the backend operations the mainland login flow depends on, behind an interface so any
 * implementation, including a fake, can drive it. All calls except buildBytecloudLoginUrl are
 * suspend functions and must run inside a coroutine.
 */
package com.bytedance.trae.login.flow

import com.bytedance.trae.login.traeauth.ListDevicesResult

interface MainlandLoginGateway {
    suspend fun sendVerificationCode(phoneNumber: String): GatewaySendCodeResult

    suspend fun resolvePhoneInfo(): GatewayPhoneInfoResult

    suspend fun oneClickLogin(): GatewayLoginResult

    suspend fun douyinLogin(): GatewayLoginResult

    suspend fun trustedDeviceLogin(): GatewayTrustedDeviceLoginResult

    suspend fun trustedDeviceLoginAvailability(): GatewayTrustedDeviceLoginAvailability

    suspend fun listDevices(): ListDevicesResult

    /**
     * Takes the method and extras carried by a ShowDeviceLimit effect.
     */
    suspend fun continueAfterDeviceLimit(
        method: LoginMethod,
        extras: Map<String, Any>,
    ): GatewayLoginResult

    suspend fun loadRecentPhoneNumbers(): GatewayRecentPhoneHistoryResult

    suspend fun deleteRecentPhoneNumber(phoneNumber: String): Boolean

    suspend fun checkBytecloudIntranet(): Boolean

    /**
     * Unlike the rest, this is not suspending, so it can be called without a coroutine.
     */
    fun buildBytecloudLoginUrl(): String
}
