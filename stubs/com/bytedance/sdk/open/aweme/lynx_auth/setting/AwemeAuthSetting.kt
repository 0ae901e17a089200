// Stand-in for the open SDK's authorisation settings: no settings server answers here, so the configuration is its
// defaults (the built-in page address, no query keys forwarded or dropped).
package com.bytedance.sdk.open.aweme.lynx_auth.setting

data class AnnieAuthQueryConfig(
    val extractQueryList: List<String>? = null,
    val deprecatedQueryList: List<String>? = null,
)

object AwemeAuthSetting {
    private val config = AwemeAuthConfig()

    @JvmStatic
    fun awemeAuthConfig(): AwemeAuthConfig = config
}
