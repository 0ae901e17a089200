// Stand-in for the account (passport) SDK's third-party profile callbacks: the platform account's profile, or the error.
package com.bytedance.sdk.account.platform

import com.bytedance.sdk.account.information.method.oauth_profile.OauthProfileResponse

interface IPlatformProfileAdapter {
    fun onProfileSuccess(response: OauthProfileResponse)

    fun onProfileError(response: OauthProfileResponse)
}
