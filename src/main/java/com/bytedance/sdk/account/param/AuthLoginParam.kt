/*
 * Collects the optional fields of an auth login request and turns them into a flat string map of
 * request parameters. Callers chain setters on Builder, call build, then call toMap on the result.
 * Only platform can be reassigned after build; every other field is fixed. Fields left null are
 * dropped from the map, and extendParam entries are merged in last.
 */
package com.bytedance.sdk.account.param

import java.util.LinkedHashMap

/**
 * The constructor is private, so Builder.build is the only way to create an instance. Every
 * argument defaults to null.
 */
class AuthLoginParam private constructor(
    var platform: String? = null,
    val platformAppId: String? = null,
    val authCode: String? = null,
    val profileKey: String? = null,
    val targetPlatformAppId: String? = null,
    val expires: String? = null,
    val clientId: String? = null,
    val clientPackage: String? = null,
    val clientSignature: String? = null,
    val token: String? = null,
    val tokenVerifier: String? = null,
    val multiLogin: String? = null,
    val accessToken: String? = null,
    val accessTokenSecret: String? = null,
    val extendParam: Map<String, String>? = null,
) {

    /**
     * Returns a new LinkedHashMap, so keys come out in the order they are added. Two wire keys
     * differ from their field names: authCode becomes "code" and expires becomes "expires_in".
     * Only null fields are skipped. An empty string is still added as a key with an empty value.
     */
    fun toMap(): Map<String, String> {
        val params: MutableMap<String, String> = LinkedHashMap()
        platform?.let { params["platform"] = it }
        platformAppId?.let { params["platform_app_id"] = it }
        authCode?.let { params["code"] = it }
        profileKey?.let { params["profile_key"] = it }
        targetPlatformAppId?.let { params["target_platform_app_id"] = it }
        clientId?.let { params["client_id"] = it }
        clientPackage?.let { params["client_package"] = it }
        clientSignature?.let { params["client_signature"] = it }
        token?.let { params["token"] = it }
        tokenVerifier?.let { params["token_verifier"] = it }
        // expires is already a String, so toString returns the same text.
        expires?.let { params["expires_in"] = it.toString() }
        multiLogin?.let { params["multi_login"] = it }
        accessToken?.let { params["access_token"] = it }
        accessTokenSecret?.let { params["access_token_secret"] = it }
        // This merge runs after every named field, so an extendParam key that matches a named key
        // wins. For example, platform "a" with extendParam {"platform": "b"} gives platform "b".
        if (extendParam != null) {
            params.putAll(extendParam)
        }
        return params
    }

    /**
     * Each setter stores its value and returns the same Builder so calls can be chained. Setters
     * that are never called leave their field null, and that key is then absent from toMap. build
     * can be called more than once, and each call gives a new instance from the current values.
     */
    class Builder {
        private var platform: String? = null
        private var platformAppId: String? = null
        private var authCode: String? = null
        private var profileKey: String? = null
        private var targetPlatformAppId: String? = null
        private var expires: String? = null
        private var clientId: String? = null
        private var clientPackage: String? = null
        private var clientSignature: String? = null
        private var token: String? = null
        private var tokenVerifier: String? = null
        private var multiLogin: String? = null
        private var accessToken: String? = null
        private var accessTokenSecret: String? = null
        private var extendParam: Map<String, String>? = null

        /**
         * The map reference is stored as given, not copied. Changes the caller makes to a mutable
         * map are therefore seen when toMap later runs. Passing null clears any map set earlier.
         */
        fun extendParam(extendParam: Map<String, String>?): Builder {
            this.extendParam = extendParam
            return this
        }

        fun platform(platform: String): Builder {
            this.platform = platform
            return this
        }

        fun platformAppId(platformAppId: String): Builder {
            this.platformAppId = platformAppId
            return this
        }

        /**
         * authCode, expires and extendParam accept null, so a value set earlier can be cleared.
         * The other setters require a non-null String.
         */
        fun authCode(authCode: String?): Builder {
            this.authCode = authCode
            return this
        }

        fun profileKey(profileKey: String): Builder {
            this.profileKey = profileKey
            return this
        }

        fun targetPlatformAppId(targetPlatformAppId: String): Builder {
            this.targetPlatformAppId = targetPlatformAppId
            return this
        }

        fun expires(expires: String?): Builder {
            this.expires = expires
            return this
        }

        fun clientId(clientId: String): Builder {
            this.clientId = clientId
            return this
        }

        fun clientPackage(clientPackage: String): Builder {
            this.clientPackage = clientPackage
            return this
        }

        fun clientSignature(clientSignature: String): Builder {
            this.clientSignature = clientSignature
            return this
        }

        fun token(token: String): Builder {
            this.token = token
            return this
        }

        fun tokenVerifier(tokenVerifier: String): Builder {
            this.tokenVerifier = tokenVerifier
            return this
        }

        fun multiLogin(multiLogin: String): Builder {
            this.multiLogin = multiLogin
            return this
        }

        fun accessToken(accessToken: String): Builder {
            this.accessToken = accessToken
            return this
        }

        fun accessTokenSecret(accessTokenSecret: String): Builder {
            this.accessTokenSecret = accessTokenSecret
            return this
        }

        /**
         * Arguments are passed by position, so their order must match the constructor's parameter
         * list.
         */
        fun build(): AuthLoginParam {
            return AuthLoginParam(
                platform,
                platformAppId,
                authCode,
                profileKey,
                targetPlatformAppId,
                expires,
                clientId,
                clientPackage,
                clientSignature,
                token,
                tokenVerifier,
                multiLogin,
                accessToken,
                accessTokenSecret,
                extendParam,
            )
        }
    }
}
