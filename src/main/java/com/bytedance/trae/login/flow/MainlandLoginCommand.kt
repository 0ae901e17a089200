/*
 * Defines the closed set of commands for a mainland login flow, each tagged with an optional login
 * method. The preparatory steps carry a null method: loading or deleting recent numbers, resolving
 * phone info, and checking trusted-device availability. Each login action fixes one method.
 */
package com.bytedance.trae.login.flow

internal sealed interface MainlandLoginCommand {
    /**
     * Null for the four preparatory commands; every other command supplies a LoginMethod.
     */
    val method: LoginMethod?

    data object LoadRecentPhoneNumbers : MainlandLoginCommand {
        override val method: LoginMethod? = null
    }

    data class DeleteRecentPhoneNumber(val phoneNumber: String) : MainlandLoginCommand {
        override val method: LoginMethod? = null
    }

    data object ResolvePhoneInfo : MainlandLoginCommand {
        override val method: LoginMethod? = null
    }

    data object CheckTrustedDeviceLoginAvailability : MainlandLoginCommand {
        override val method: LoginMethod? = null
    }

    data class SendVerificationCode(val phoneNumber: String) : MainlandLoginCommand {
        override val method: LoginMethod = LoginMethod.PHONE
    }

    data object CheckBytecloud : MainlandLoginCommand {
        override val method: LoginMethod = LoginMethod.BYTECLOUD
    }

    data object OneClickLogin : MainlandLoginCommand {
        override val method: LoginMethod = LoginMethod.ONE_CLICK
    }

    data object TrustedDeviceLogin : MainlandLoginCommand {
        override val method: LoginMethod = LoginMethod.TRUSTED_DEVICE
    }

    data object DouyinLogin : MainlandLoginCommand {
        override val method: LoginMethod = LoginMethod.DOUYIN
    }

    /**
     * Unlike the other login commands, the method is a constructor parameter, so this one type can
     * resume any method; extras is an untyped String-keyed map that this type does not check.
     */
    data class ContinueAfterDeviceLimit(
        override val method: LoginMethod,
        val extras: Map<String, Any>
    ) : MainlandLoginCommand
}
