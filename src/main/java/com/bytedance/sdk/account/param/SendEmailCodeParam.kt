/*
 * Collects the optional fields of a send-email-code request through a chained Builder, then
 * flattens them into a string map of request parameters. Each Builder setter stores one value and
 * returns the same Builder, and build() copies those values into the immutable param. toMap()
 * emits only the non-null fields, runs email, password and type through
 * StringUtils.encryptWithXor, and always adds mix_mode "1".
 */
package com.bytedance.sdk.account.param

import com.bytedance.common.utility.StringUtils

class SendEmailCodeParam private constructor(
    val email: String? = null,
    val captcha: String? = null,
    val password: String? = null,
    val type: Int? = null,
    val next: String? = null
) {
    class Builder {
        private var email: String? = null
        private var captcha: String? = null
        private var password: String? = null
        private var type: Int? = null
        private var next: String? = null

        fun email(account: String): Builder {
            this.email = account
            return this
        }

        fun captcha(captcha: String): Builder {
            this.captcha = captcha
            return this
        }

        fun password(password: String): Builder {
            this.password = password
            return this
        }

        fun type(type: Int): Builder {
            this.type = type
            return this
        }
        fun next(next: String): Builder {
            this.next = next
            return this
        }


        fun build(): SendEmailCodeParam {
            return SendEmailCodeParam(email, captcha, password, type, next)
        }
    }
    /**
     * Unset fields are left out entirely rather than sent empty; with only email and type 3 set,
     * the map holds email, type (the encoded "3") and mix_mode.
     */
    fun toMap(): Map<String, String> {
        val map = mutableMapOf<String, String>()
        email?.let {
            map["email"] = StringUtils.encryptWithXor(it)
        }
        captcha?.let {
            map["captcha"] = it
        }
        password?.let {
            map["password"] = StringUtils.encryptWithXor(it)
        }
        type?.let {
            map["type"] = StringUtils.encryptWithXor(it.toString())
        }
        next?.let {
            map["next"] = it
        }
        map["mix_mode"] = "1"
        return map
    }
}
