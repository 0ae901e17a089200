/*
 * Builds the parameter map for a bind-and-login request from optional fields set through a
 * Builder. toMap passes the mobile, code, token and from values through StringUtils.encryptWithXor
 * and adds the other fields as given. It always adds "mix_mode" set to "1". Caller-supplied
 * extendParam entries are merged last, so they can replace any earlier key.
 */
package com.bytedance.sdk.account.param

import com.bytedance.common.utility.StringUtils
import java.util.LinkedHashMap

class BindLoginParam private constructor(
    val mobile: String? = null,
    val code: String? = null,
    val profileKey: String? = null,
    val captcha: String? = null,
    val token: String? = null,
    val from: String? = null,
    val bindLogicType: String? = null,
    val providerAppId: String? = null,
    val extendParam: Map<String, String>? = null,
) {

    /**
     * Only null fields are omitted, and keys keep their insertion order. With no fields set, the
     * result is {"mix_mode": "1"}.
     */
    fun toMap(): Map<String, String> {
        val params: MutableMap<String, String> = LinkedHashMap()
        // Four fields go through encryptWithXor: mobile, code, token and from. profileKey,
        // captcha, bindLogicType and providerAppId are stored unchanged.
        mobile?.let { params["mobile"] = StringUtils.encryptWithXor(it) }
        code?.let { params["code"] = StringUtils.encryptWithXor(it) }
        profileKey?.let { params["profile_key"] = it }
        captcha?.let { params["captcha"] = it }
        token?.let { params["token"] = StringUtils.encryptWithXor(it) }
        from?.let { params["from"] = StringUtils.encryptWithXor(it) }
        bindLogicType?.let { params["bind_logic_type"] = it }
        providerAppId?.let { params["provider_app_id"] = it }
        // This is set unconditionally but before putAll, so an extendParam entry keyed "mix_mode"
        // replaces the "1".
        params["mix_mode"] = "1"
        if (extendParam != null) {
            params.putAll(extendParam)
        }
        return params
    }

    class Builder {
        private var mobile: String? = null
        private var code: String? = null
        private var profileKey: String? = null
        private var captcha: String? = null
        private var extendParam: Map<String, String>? = null
        private var token: String? = null
        private var from: String? = null
        private var bindLogicType: String? = null
        private var providerAppId: String? = null

        fun mobile(mobile: String): Builder {
            this.mobile = mobile
            return this
        }

        fun code(code: String): Builder {
            this.code = code
            return this
        }

        fun profileKey(profileKey: String): Builder {
            this.profileKey = profileKey
            return this
        }

        fun captcha(captcha: String): Builder {
            this.captcha = captcha
            return this
        }

        /**
         * toMutableMap makes a copy, so later changes to the caller's map do not reach this
         * builder or the instances it builds.
         */
        fun extendParam(extendParam: Map<String, String>): Builder {
            this.extendParam = extendParam.toMutableMap()
            return this
        }

        fun token(token: String): Builder {
            this.token = token
            return this
        }

        fun from(from: String): Builder {
            this.from = from
            return this
        }

        fun bindLogicType(bindLogicType: String): Builder {
            this.bindLogicType = bindLogicType
            return this
        }

        fun providerAppId(providerAppId: String): Builder {
            this.providerAppId = providerAppId
            return this
        }

        /**
         * Arguments are positional and must stay in the constructor's order.
         */
        fun build(): BindLoginParam {
            return BindLoginParam(
                mobile,
                code,
                profileKey,
                captcha,
                token,
                from,
                bindLogicType,
                providerAppId,
                extendParam,
            )
        }

    }
}
