/*
 * Gathers login credentials and context through a chained Builder and turns them into the string
 * map sent as login request parameters. Each setter stores one nullable value and returns the same
 * Builder, so calls can be chained in any order and a later call to the same setter overwrites an
 * earlier one. build() copies the values into the param object. toMap() includes only the fields
 * that are set, passes identifying and secret values through StringUtils.encryptWithXor, and
 * leaves token, from, provider_app_id, mix_mode, sec_user_id and login_scene as given.
 */
package com.bytedance.sdk.account.param

import com.bytedance.common.utility.StringUtils

class UserLoginParam private constructor(
    val email: String?,
    val mobile: String?,
    val username: String?,
    val account: String?,
    val token: String?,
    val scene: Int,
    val password: String?,
    val extraInfo: Map<String, String>?,
    val code: String?,
    val loginOnly: Boolean,
    var smsCodekey: String?,
    var from: String?,
    var providerAppId: String?,
    val mixMode: String?,
    val secUserId: String?,
    val loginScene: String?,
    val dTicket: String?
) {
    class Builder {
        /**
         * Unlike its siblings, email is internal, so code in the same module can read or assign it
         * directly without going through setEmail.
         */
        internal var email: String? = null
        private var mobile: String? = null
        private var username: String? = null
        private var account: String? = null
        private var token: String? = null
        /**
         * scene defaults to 0 and is carried into the built object, but toMap adds no key for it.
         */
        private var scene: Int = 0
        private var password: String? = null
        private var extraInfo: Map<String, String>? = null
        private var code: String? = null
        /**
         * With the default false, toMap produces no login_only key.
         */
        private var loginOnly: Boolean = false
        private var smsCodeKey: String? = null
        private var from: String? = null
        private var providerAppId: String? = null
        private var mixMode: String? = null
        private var secUserId: String? = null
        private var loginScene: String? = null
        private var dTicket: String? = null

        fun setEmail(email: String?): Builder {
            this.email = email
            return this
        }

        fun setMobile(mobile: String?): Builder {
            this.mobile = mobile
            return this
        }

        fun setUsername(username: String?): Builder {
            this.username = username
            return this
        }

        fun setAccount(account: String?): Builder {
            this.account = account
            return this
        }

        fun setToken(token: String?): Builder {
            this.token = token
            return this
        }

        fun setScene(scene: Int): Builder {
            this.scene = scene
            return this
        }

        fun setPassword(password: String?): Builder {
            this.password = password
            return this
        }

        fun setExtraInfo(extraInfo: Map<String, String>?): Builder {
            this.extraInfo = extraInfo
            return this
        }

        fun setCode(code: String?): Builder {
            this.code = code
            return this
        }



        fun setLoginOnly(loginOnly:Boolean):Builder {
             this.loginOnly = loginOnly
            return this
        }



        fun setSmsCodeKey(smsCodeKey: String?): Builder {
            this.smsCodeKey = smsCodeKey
            return this
        }

        fun setFrom(from: String?): Builder {
            this.from = from
            return this
        }

        fun setProviderAppId(providerAppId: String?): Builder {
            this.providerAppId = providerAppId
            return this
        }

        fun setMixMode(mixMode: String?): Builder {
            this.mixMode = mixMode
            return this
        }

        fun setSecUserId(secUserId: String?): Builder {
            this.secUserId = secUserId
            return this
        }

        fun setLoginScene(loginScene: String?): Builder {
            this.loginScene = loginScene
            return this
        }

        fun setDTicket(dTicket: String?): Builder {
            this.dTicket = dTicket
            return this
        }

        /**
         * build does no validation, so a param built with nothing set yields an empty map from
         * toMap; unlike SendEmailCodeParam, mix_mode is added only when mixMode was set.
         */
        fun build(): UserLoginParam {
            return UserLoginParam(
                email = email,
                mobile = mobile,
                username = username,
                account = account,
                token = token,
                scene = scene,
                password = password,
                extraInfo = extraInfo,
                code = code,
                loginOnly = loginOnly,
                smsCodekey = smsCodeKey,
                from = from,
                providerAppId = providerAppId,
                mixMode = mixMode,
                secUserId = secUserId,
                loginScene = loginScene,
                dTicket = dTicket
            )
        }
    }

    /**
     * For example, with mobile "x" and loginOnly true set and everything else unset, the result is
     * the encoded "x" under mobile plus login_only "true".
     */
    fun toMap(): Map<String, String> {
        val map = mutableMapOf<String, String>()
        email?.let {
            map["email"] = StringUtils.encryptWithXor(it)
        }
        mobile?.let {
            map["mobile"] = StringUtils.encryptWithXor(it)
        }
        username?.let {
            map["username"] = StringUtils.encryptWithXor(it)
        }
        account?.let {
            map["account"] = StringUtils.encryptWithXor(it)
        }
        // token is sent as given, unlike the credential fields above and below it.
        token?.let {
            map["token"] = it
        }
        password?.let {
            map["password"] = StringUtils.encryptWithXor(it)
        }
        code?.let {
            map["code"] = StringUtils.encryptWithXor(it)
        }
        // Only true is sent; false leaves the key absent rather than sending "false".
        if (loginOnly) {
            map["login_only"] = "true"
        }

        smsCodekey?.let {
            map["sms_code_key"] = StringUtils.encryptWithXor(it)
        }
        from?.let {
            map["from"] = it
        }
        providerAppId?.let {
            map["provider_app_id"] = it
        }
        mixMode?.let {
            map["mix_mode"] = it
        }
        secUserId?.let {
            map["sec_user_id"] = it
        }
        loginScene?.let {
            map["login_scene"] = it
        }
        dTicket?.let {
            map["d_ticket"] = StringUtils.encryptWithXor(it)
        }
        // extraInfo is merged last, so any of its keys that match a key set above, such as "from"
        // or "password", replace that value with the raw, unencoded entry.
        extraInfo?.let {
            map.putAll(it)
        }
        // toMap() copies the mutable map into a new map typed as a read-only Map.
        return map.toMap()
    }
}
