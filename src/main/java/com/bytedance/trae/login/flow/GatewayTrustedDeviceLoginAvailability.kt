/*
 * Trusted-device login is either available, possibly with no profile since it is nullable, or
 * unavailable.
 */
package com.bytedance.trae.login.flow

sealed interface GatewayTrustedDeviceLoginAvailability {
    data class Available(
        val profile: TrustedDeviceProfile?,
    ) : GatewayTrustedDeviceLoginAvailability

    data object Unavailable : GatewayTrustedDeviceLoginAvailability
}
