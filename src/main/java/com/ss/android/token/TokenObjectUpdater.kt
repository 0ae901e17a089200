/*
 * Describes a partial update to a token record, where every value travels with a flag saying
 * whether it should be written. Instances come from the Builder or from parseFromUri, which reads
 * only the keys present in a URI query. toMap turns the flagged fields into a string map that
 * always starts with the change-only marker. resolve turns an incremental track-data updater into
 * a full track-data value by applying it to a base TokenObject, so callers should resolve before
 * relying on trackData.
 */
package com.ss.android.token

import android.net.Uri
import com.bytedance.sdk.account.log.AccountLog
import com.bytedance.sdk.account.utils.LazySerializable

/**
 * A true flag means the field is written even when its value is null, and toMap then emits an
 * empty string for it. The constructor is private, so the Builder and parseFromUri are the only
 * ways to create an instance.
 */
class TokenObjectUpdater private constructor(
    private val updateToken: Boolean,
    val token: String?,
    private val updateTsSign: Boolean,
    val tsSign: String?,
    private val updateAttestTsSign: Boolean,
    val attestTsSign: String?,
    private val updateTrackData: Boolean,
    val trackData: LazySerializable<TicketTrackData>?,
    val trackDataUpdater: TicketTrackDataUpdater?,
    private val updateTokenEncrypted: Boolean,
    val tokenEncrypted: String?,
    private val updateTokenHash: Boolean,
    val tokenHash: String?,
    private val updateTokenTlbTag: Boolean,
    val tokenTlbTag: String?,
    private val updateIsLogin: Boolean,
    val isLogin: Int?,
    private val trackDataWhenBaseMissing: TicketTrackData?
) {

    fun shouldUpdateToken(): Boolean = updateToken

    fun shouldUpdateTsSign(): Boolean = updateTsSign

    fun shouldUpdateAttestTsSign(): Boolean = updateAttestTsSign

    fun shouldUpdateTrackData(): Boolean = updateTrackData

    fun shouldUpdateTokenEncrypted(): Boolean = updateTokenEncrypted

    fun shouldUpdateTokenHash(): Boolean = updateTokenHash

    fun shouldUpdateTokenTlbTag(): Boolean = updateTokenTlbTag

    fun shouldUpdateIsLogin(): Boolean = updateIsLogin

    /**
     * LinkedHashMap keeps insertion order, so the change-only marker is always the first entry,
     * followed by the flagged fields in a fixed order. For example, an updater built only with
     * setToken(null) yields {update_change_only=1, token key=""}.
     */
    fun toMap(): Map<String, String> {
        val result = LinkedHashMap<String, String>()
        result[KEY_CHANGE_ONLY] = ENABLED_FLAG
        put(result, TokenObject.KEY_TOKEN_NAME, updateToken, token)
        put(result, TokenObject.KEY_TS_SIGN_NAME, updateTsSign, tsSign)
        put(result, TokenObject.KEY_ATTEST_TS_SIGN_NAME, updateAttestTsSign, attestTsSign)
        put(result, TokenObject.KEY_TOKEN_ENCRYPTED, updateTokenEncrypted, tokenEncrypted)
        put(result, TokenObject.KEY_TOKEN_HASH, updateTokenHash, tokenHash)
        put(result, TokenObject.KEY_TOKEN_TLB_TAG, updateTokenTlbTag, tokenTlbTag)
        // A full trackData value takes precedence over the updater. trackData is serialized as a
        // whole, and a null value writes an empty string. The updater's own entries are used only
        // when no full value is flagged and the updater reports changes.
        if (updateTrackData) {
            result[TokenObject.KEY_TRACK_DATA] = trackData?.serialized ?: ""
        } else if (trackDataUpdater != null && trackDataUpdater.hasUpdates()) {
            result.putAll(trackDataUpdater.toMap())
        }
        // setIsLogin takes a non-null Int, so the "-1" fallback only applies if isLogin is null
        // while the flag is set.
        if (updateIsLogin) {
            result[TokenObject.KEY_IS_LOGIN] = (isLogin ?: -1).toString()
        }
        return result
    }

    /**
     * With no updater, the same instance is returned untouched. Otherwise the updater is applied
     * to the base's track data, or to trackDataWhenBaseMissing if the base has none. The result is
     * stored through setTrackData, which sets the flag and drops the updater. If the updater
     * reports no changes, a copy that still carries the updater is returned.
     */
    fun resolve(base: TokenObject): TokenObjectUpdater {
        if (trackDataUpdater == null) {
            return this
        }
        val builder = Builder(this)
        val pendingTrackDataUpdater = builder.trackDataUpdater
        if (!builder.updateTrackData && pendingTrackDataUpdater != null && pendingTrackDataUpdater.hasUpdates()) {
            // Both base.trackData and its data may be null. In that case the fallback is used, and
            // it may itself be null when passed to the updater's resolve.
            val baseTrackData = base.trackData?.data
                ?: builder.trackDataWhenBaseMissing
            builder.setTrackData(TicketTrackData.Unserialized(pendingTrackDataUpdater.resolve(baseTrackData)))
        }
        return builder.build()
    }

    /**
     * Shared by the string fields in toMap so that a flagged null and an empty string produce the
     * same output.
     */
    private fun put(result: MutableMap<String, String>, key: String, shouldUpdate: Boolean, value: String?) {
        if (shouldUpdate) {
            result[key] = value ?: ""
        }
    }

    /**
     * Mutable staging area. Its fields are internal so resolve can read the copied state directly.
     * Every setter except setTrackDataUpdater and setTrackDataWhenBaseMissing also raises the
     * matching update flag.
     */
    class Builder {
        internal var updateToken = false
        internal var token: String? = null
        internal var updateTsSign = false
        internal var tsSign: String? = null
        internal var updateAttestTsSign = false
        internal var attestTsSign: String? = null
        internal var updateTrackData = false
        internal var trackData: LazySerializable<TicketTrackData>? = null
        internal var trackDataUpdater: TicketTrackDataUpdater? = null
        internal var updateTokenEncrypted = false
        internal var tokenEncrypted: String? = null
        internal var updateTokenHash = false
        internal var tokenHash: String? = null
        internal var updateTokenTlbTag = false
        internal var tokenTlbTag: String? = null
        internal var updateIsLogin = false
        internal var isLogin: Int? = null
        internal var trackDataWhenBaseMissing: TicketTrackData? = null

        constructor()

        /**
         * Copies every field and flag, including the private ones, so resolve can change track
         * data without losing any other pending update.
         */
        constructor(updater: TokenObjectUpdater) {
            updateToken = updater.updateToken
            token = updater.token
            updateTsSign = updater.updateTsSign
            tsSign = updater.tsSign
            updateAttestTsSign = updater.updateAttestTsSign
            attestTsSign = updater.attestTsSign
            updateTrackData = updater.updateTrackData
            trackData = updater.trackData
            trackDataUpdater = updater.trackDataUpdater
            updateTokenEncrypted = updater.updateTokenEncrypted
            tokenEncrypted = updater.tokenEncrypted
            updateTokenHash = updater.updateTokenHash
            tokenHash = updater.tokenHash
            updateTokenTlbTag = updater.updateTokenTlbTag
            tokenTlbTag = updater.tokenTlbTag
            updateIsLogin = updater.updateIsLogin
            isLogin = updater.isLogin
            trackDataWhenBaseMissing = updater.trackDataWhenBaseMissing
        }

        fun setToken(token: String?): Builder {
            updateToken = true
            this.token = token
            return this
        }

        fun setTsSign(tsSign: String?): Builder {
            updateTsSign = true
            this.tsSign = tsSign
            return this
        }

        fun setAttestTsSign(attestTsSign: String?): Builder {
            updateAttestTsSign = true
            this.attestTsSign = attestTsSign
            return this
        }

        /**
         * Clears the updater so that a full value replaces any incremental one. If
         * setTrackDataUpdater is called afterwards, the flag stays true and toMap still uses this
         * value.
         */
        fun setTrackData(trackData: LazySerializable<TicketTrackData>?): Builder {
            updateTrackData = true
            this.trackData = trackData
            trackDataUpdater = null
            return this
        }

        /**
         * Does not raise updateTrackData. toMap uses the updater only when it reports updates, and
         * resolve folds it into a full value.
         */
        fun setTrackDataUpdater(trackDataUpdater: TicketTrackDataUpdater?): Builder {
            this.trackDataUpdater = trackDataUpdater
            return this
        }

        /**
         * Base track data for resolve when the TokenObject it receives carries none.
         */
        fun setTrackDataWhenBaseMissing(trackDataWhenBaseMissing: TicketTrackData?): Builder {
            this.trackDataWhenBaseMissing = trackDataWhenBaseMissing
            return this
        }

        fun setTokenEncrypted(tokenEncrypted: String?): Builder {
            updateTokenEncrypted = true
            this.tokenEncrypted = tokenEncrypted
            return this
        }

        fun setTokenHash(tokenHash: String?): Builder {
            updateTokenHash = true
            this.tokenHash = tokenHash
            return this
        }

        fun setTokenTlbTag(tokenTlbTag: String?): Builder {
            updateTokenTlbTag = true
            this.tokenTlbTag = tokenTlbTag
            return this
        }

        fun setIsLogin(isLogin: Int): Builder {
            updateIsLogin = true
            this.isLogin = isLogin
            return this
        }

        fun build(): TokenObjectUpdater {
            return TokenObjectUpdater(
                updateToken = updateToken,
                token = token,
                updateTsSign = updateTsSign,
                tsSign = tsSign,
                updateAttestTsSign = updateAttestTsSign,
                attestTsSign = attestTsSign,
                updateTrackData = updateTrackData,
                trackData = trackData,
                trackDataUpdater = trackDataUpdater,
                updateTokenEncrypted = updateTokenEncrypted,
                tokenEncrypted = tokenEncrypted,
                updateTokenHash = updateTokenHash,
                tokenHash = tokenHash,
                updateTokenTlbTag = updateTokenTlbTag,
                tokenTlbTag = tokenTlbTag,
                updateIsLogin = updateIsLogin,
                isLogin = isLogin,
                trackDataWhenBaseMissing = trackDataWhenBaseMissing
            )
        }
    }

    companion object {
        private const val KEY_CHANGE_ONLY = "update_change_only"
        private const val ENABLED_FLAG = "1"

        @JvmStatic
        fun parseFromUri(uri: Uri?): TokenObjectUpdater {
            if (uri == null) {
                return Builder().build()
            }
            val builder = Builder()
            if (shouldReadField(uri, TokenObject.KEY_TOKEN_NAME)) {
                builder.setToken(uri.getQueryParameterCompat(TokenObject.KEY_TOKEN_NAME))
            }
            if (shouldReadField(uri, TokenObject.KEY_TS_SIGN_NAME)) {
                builder.setTsSign(uri.getQueryParameterCompat(TokenObject.KEY_TS_SIGN_NAME))
            }
            if (shouldReadField(uri, TokenObject.KEY_ATTEST_TS_SIGN_NAME)) {
                builder.setAttestTsSign(uri.getQueryParameterCompat(TokenObject.KEY_ATTEST_TS_SIGN_NAME))
            }
            // When the track-data update flags are present, an incremental updater is parsed and
            // any full track_data value is ignored. Otherwise an empty or valueless track_data
            // still sets the flag with null, which toMap writes as "".
            if (shouldReadField(uri, TokenObject.KEY_TRACK_DATA) || TicketTrackDataUpdater.hasUpdateFlags(uri)) {
                if (TicketTrackDataUpdater.hasUpdateFlags(uri)) {
                    builder.setTrackDataUpdater(TicketTrackDataUpdater.parseFromUri(uri))
                } else {
                    val trackDataString = uri.getQueryParameterCompat(TokenObject.KEY_TRACK_DATA)
                    builder.setTrackData(
                        if (trackDataString.isNullOrEmpty()) {
                            null
                        } else {
                            TicketTrackData.Serialized(trackDataString)
                        }
                    )
                }
            }
            if (shouldReadField(uri, TokenObject.KEY_TOKEN_ENCRYPTED)) {
                builder.setTokenEncrypted(uri.getQueryParameterCompat(TokenObject.KEY_TOKEN_ENCRYPTED))
            }
            if (shouldReadField(uri, TokenObject.KEY_TOKEN_HASH)) {
                builder.setTokenHash(uri.getQueryParameterCompat(TokenObject.KEY_TOKEN_HASH))
            }
            if (shouldReadField(uri, TokenObject.KEY_TOKEN_TLB_TAG)) {
                builder.setTokenTlbTag(uri.getQueryParameterCompat(TokenObject.KEY_TOKEN_TLB_TAG))
            }
            // A missing or empty value becomes -1, as does a non-integer. For example, "abc" is
            // logged and stored as -1, while "1" is stored as 1.
            if (shouldReadField(uri, TokenObject.KEY_IS_LOGIN)) {
                val isLoginString = uri.getQueryParameterCompat(TokenObject.KEY_IS_LOGIN)
                builder.setIsLogin(
                    if (isLoginString.isNullOrEmpty()) {
                        -1
                    } else {
                        try {
                            Integer.parseInt(isLoginString)
                        } catch (throwable: Throwable) {
                            AccountLog.e("TokenObjectUpdater", "parseFromUri(), parse isLogin fail", throwable)
                            -1
                        }
                    }
                )
            }
            return builder.build()
        }

        @JvmStatic
        fun hasUpdateFlags(uri: Uri?): Boolean {
            if (uri == null) {
                return false
            }
            return isChangeOnlyEnabled(uri)
        }

        /**
         * Presence alone decides, so a key with an empty value still counts as present.
         */
        private fun shouldReadField(uri: Uri, key: String): Boolean {
            return uri.containsQueryParameter(key)
        }

        private fun isChangeOnlyEnabled(uri: Uri): Boolean {
            return uri.hasQueryValue(KEY_CHANGE_ONLY, ENABLED_FLAG)
        }

        /**
         * The raw-query check covers cases where the decoded lookup yields null, including a call
         * that throws and is caught in getQueryParameterCompat.
         */
        private fun Uri.containsQueryParameter(key: String): Boolean {
            return getQueryParameterCompat(key) != null || hasRawQueryKey(key)
        }

        private fun Uri.hasQueryValue(key: String, expectedValue: String): Boolean {
            return expectedValue == getQueryParameterCompat(key) || hasRawQueryValue(key, expectedValue)
        }

        private fun Uri.hasRawQueryKey(key: String): Boolean {
            val encodedQuery = encodedQuery ?: return false
            // The key must begin the query or follow '&', and be followed by '=', '&' or the end.
            // So "token" does not match "xtoken=1" or "token2=1". The key is regex-escaped but not
            // URI-encoded here.
            return Regex("(^|&)${Regex.escape(key)}(=|&|$)").containsMatchIn(encodedQuery)
        }

        private fun Uri.hasRawQueryValue(key: String, expectedValue: String): Boolean {
            val encodedQuery = encodedQuery ?: return false
            // The value must match exactly and end the entry, so "update_change_only=1" matches
            // but "update_change_only=10" does not.
            return Regex("(^|&)${Regex.escape(key)}=${Regex.escape(expectedValue)}(&|$)")
                .containsMatchIn(encodedQuery)
        }

        /**
         * runCatching turns any exception from getQueryParameter into null, so lookups on URIs
         * that cannot be queried fall through to the manual scan instead of failing.
         */
        private fun Uri.getQueryParameterCompat(key: String): String? {
            val decoded = runCatching { getQueryParameter(key) }.getOrNull()
            if (decoded != null) {
                return decoded
            }
            // Fall back to scanning the raw query; a key without "=" yields an empty value
            val encodedQuery = encodedQuery ?: return null
            val encodedKey = Uri.encode(key)
            // Entries are compared against the URI-encoded key, and the first matching entry wins.
            // For example, "a=1&token=x%20y" returns "x y" for the token key.
            return encodedQuery.split("&").firstNotNullOfOrNull { entry ->
                val pair = entry.split("=", limit = 2)
                if (pair.isEmpty() || pair[0] != encodedKey) {
                    null
                } else if (pair.size == 2) {
                    Uri.decode(pair[1])
                } else {
                    ""
                }
            }
        }
    }
}
