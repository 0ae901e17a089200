/*
 * A trusted-device login either completes with a gateway login result or is unavailable and
 * carries no data.
 */
package com.bytedance.trae.login.flow

sealed interface GatewayTrustedDeviceLoginResult {
    data class Completed(
        val loginResult: GatewayLoginResult,
    ) : GatewayTrustedDeviceLoginResult

    data object Unavailable : GatewayTrustedDeviceLoginResult
}
