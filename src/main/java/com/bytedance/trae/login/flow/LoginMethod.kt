/*
 * Each login method pairs funnel and tracker labels with an optional LoginPlatform.
 */
package com.bytedance.trae.login.flow

import com.bytedance.trae.login.api.LoginPlatform

enum class LoginMethod(
    val funnelPlatform: String,
    val trackerType: String,
    val loginPlatform: LoginPlatform?,
) {
    PHONE(
        funnelPlatform = "phone",
        trackerType = "phone",
        loginPlatform = LoginPlatform.PHONE,
    ),
    /**
     * ONE_CLICK and TRUSTED_DEVICE share PHONE's platform, so only the label strings tell these
     * three apart.
     */
    ONE_CLICK(
        funnelPlatform = "one_tap",
        trackerType = "one_tap",
        loginPlatform = LoginPlatform.PHONE,
    ),
    TRUSTED_DEVICE(
        funnelPlatform = "trusted_device",
        trackerType = "trusted_device",
        loginPlatform = LoginPlatform.PHONE,
    ),
    DOUYIN(
        funnelPlatform = "douyin",
        trackerType = "douyin",
        loginPlatform = LoginPlatform.DOUYIN,
    ),
    /**
     * Only ENTERPRISE has a null loginPlatform, which readers of that field must handle.
     */
    ENTERPRISE(
        funnelPlatform = "enterprise",
        trackerType = "enterprise",
        loginPlatform = null,
    ),
    /**
     * Only BYTECLOUD's trackerType differs from its funnelPlatform.
     */
    BYTECLOUD(
        funnelPlatform = "bytecloud",
        trackerType = "sso",
        loginPlatform = LoginPlatform.BYTECLOUD,
    ),
}
