/*
 * A login mode is either plain phone input or one-click, which carries a masked number and a
 * carrier.
 */
package com.bytedance.trae.login.flow

import com.bytedance.trae.login.PhoneOneKeyPlatform

sealed interface LoginMode {
    data object PhoneInput : LoginMode

    data class OneClick(
        val maskedPhone: String,
        val carrier: PhoneOneKeyPlatform,
    ) : LoginMode
}
