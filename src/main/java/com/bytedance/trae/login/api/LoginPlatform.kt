/*
 * Each platform carries its string from LoginPlatformConstants, for the places where a string is
 * needed.
 */
package com.bytedance.trae.login.api

/** The platform an account signed in with, as the login module reports it to listeners and callbacks. */
enum class LoginPlatform(val value: String) {
    PHONE(LoginPlatformConstants.PHONE),
    DOUYIN(LoginPlatformConstants.DOUYIN),
    BYTECLOUD(LoginPlatformConstants.BYTECLOUD),
}
