/*
 * Holds a partial update to a ticket tracking record as paired fields, a boolean flag and a value,
 * where only flagged fields override an existing record. Instances come from the Builder, either
 * through its setters or through parseFromUri, which flags a field whenever its track_* key is
 * present in a URI query, even with no value. resolve merges the flagged values onto an optional
 * base TicketTrackData and fills gaps with defaults. toMap emits only the flagged fields under the
 * same track_* keys that parseFromUri reads. createForAttestTsSignUpdate combines a Builder and
 * resolve to replace just the two attest fields.
 */
package com.ss.android.token

import android.net.Uri
import com.bytedance.sdk.account.utils.Utils
import com.ss.android.account.TTAccountInit

/**
 * 票据追踪信息增量更新器。
 * 仅更新显式传入的字段，未传字段保持不变。
 */
class TicketTrackDataUpdater private constructor(
    private val updateSourcePath: Boolean,
    private val sourcePath: String?,
    private val updateSourceLogId: Boolean,
    private val sourceLogId: String?,
    private val updateTeePub: Boolean,
    private val teePub: String?,
    private val updateReePub: Boolean,
    private val reePub: String?,
    private val updateAttestTsSignPath: Boolean,
    private val updateAttestTsSignPathValue: String?,
    private val updateAttestTsSignLogId: Boolean,
    private val updateAttestTsSignLogIdValue: String?,
    private val updateVersion: Boolean,
    private val version: Int?,
    private val updateTokenUpdateTime: Boolean,
    private val tokenUpdateTime: Long?,
    private val updateTokenUpdateAppVersion: Boolean,
    private val tokenUpdateAppVersion: String?
) {

    /**
     * Every setter sets its flag even when the value is null, so passing null means "write an
     * empty value", not "leave unchanged". Setters return the same builder for chaining, and a
     * later call to the same setter overwrites the earlier value.
     */
    class Builder() {
        private var updateSourcePath = false
        private var sourcePath: String? = null
        private var updateSourceLogId = false
        private var sourceLogId: String? = null
        private var updateTeePub = false
        private var teePub: String? = null
        private var updateReePub = false
        private var reePub: String? = null
        private var updateAttestTsSignPath = false
        private var updateAttestTsSignPathValue: String? = null
        private var updateAttestTsSignLogId = false
        private var updateAttestTsSignLogIdValue: String? = null
        private var updateVersion = false
        private var version: Int? = null
        private var updateTokenUpdateTime = false
        private var tokenUpdateTime: Long? = null
        private var updateTokenUpdateAppVersion = false
        private var tokenUpdateAppVersion: String? = null

        /**
         * 以已有更新器的全部字段作为初始值。
         */
        constructor(update: TicketTrackDataUpdater) : this() {
            // Flags are copied along with values, so a builder seeded from an updater keeps its
            // existing selections and further setters only add to or overwrite them.
            updateSourcePath = update.updateSourcePath
            sourcePath = update.sourcePath
            updateSourceLogId = update.updateSourceLogId
            sourceLogId = update.sourceLogId
            updateTeePub = update.updateTeePub
            teePub = update.teePub
            updateReePub = update.updateReePub
            reePub = update.reePub
            updateAttestTsSignPath = update.updateAttestTsSignPath
            updateAttestTsSignPathValue = update.updateAttestTsSignPathValue
            updateAttestTsSignLogId = update.updateAttestTsSignLogId
            updateAttestTsSignLogIdValue = update.updateAttestTsSignLogIdValue
            updateVersion = update.updateVersion
            version = update.version
            updateTokenUpdateTime = update.updateTokenUpdateTime
            tokenUpdateTime = update.tokenUpdateTime
            updateTokenUpdateAppVersion = update.updateTokenUpdateAppVersion
            tokenUpdateAppVersion = update.tokenUpdateAppVersion
        }

        fun setSourcePath(sourcePath: String?): Builder = apply {
            updateSourcePath = true
            this.sourcePath = sourcePath
        }

        fun setSourceLogId(sourceLogId: String?): Builder = apply {
            updateSourceLogId = true
            this.sourceLogId = sourceLogId
        }

        fun setTeePub(teePub: String?): Builder = apply {
            updateTeePub = true
            this.teePub = teePub
        }

        fun setReePub(reePub: String?): Builder = apply {
            updateReePub = true
            this.reePub = reePub
        }

        fun setUpdateAttestTsSignPath(updateAttestTsSignPath: String?): Builder = apply {
            this.updateAttestTsSignPath = true
            updateAttestTsSignPathValue = updateAttestTsSignPath
        }

        fun setUpdateAttestTsSignLogId(updateAttestTsSignLogId: String?): Builder = apply {
            this.updateAttestTsSignLogId = true
            updateAttestTsSignLogIdValue = updateAttestTsSignLogId
        }

        /**
         * Takes a non-null Int, so once this flag is set the stored version always holds a number.
         */
        fun setVersion(version: Int): Builder = apply {
            updateVersion = true
            this.version = version
        }

        fun setTokenUpdateTime(tokenUpdateTime: Long): Builder = apply {
            updateTokenUpdateTime = true
            this.tokenUpdateTime = tokenUpdateTime
        }

        fun setTokenUpdateAppVersion(tokenUpdateAppVersion: String?): Builder = apply {
            updateTokenUpdateAppVersion = true
            this.tokenUpdateAppVersion = tokenUpdateAppVersion
        }

        /**
         * 统一更新 token 更新相关信息。
         * 当 tokenChange=true 时，会自动写入 token_update_time 和 token_update_app_version。
         */
        fun setTokenUpdate(
            sourcePath: String?,
            sourceLogId: String?,
            teePub: String?,
            reePub: String?,
            tokenChange: Boolean
        ): Builder = apply {
            // These four fields are always flagged, even with null arguments; with tokenChange
            // false, time and app version stay unflagged and are left as they are, not cleared.
            setSourcePath(sourcePath)
            setSourceLogId(sourceLogId)
            setTeePub(teePub)
            setReePub(reePub)
            if (tokenChange) {
                // Time and app version are captured when setTokenUpdate runs, not when build is
                // called.
                setTokenUpdateTime(System.currentTimeMillis())
                setTokenUpdateAppVersion(Utils.getAppVersionName(TTAccountInit.getApplicationContext()))
            }
        }

        /**
         * The built updater keeps its own copies of the flags and values, so changing this builder
         * afterwards does not affect it.
         */
        fun build(): TicketTrackDataUpdater {
            return TicketTrackDataUpdater(
                updateSourcePath,
                sourcePath,
                updateSourceLogId,
                sourceLogId,
                updateTeePub,
                teePub,
                updateReePub,
                reePub,
                updateAttestTsSignPath,
                updateAttestTsSignPathValue,
                updateAttestTsSignLogId,
                updateAttestTsSignLogIdValue,
                updateVersion,
                version,
                updateTokenUpdateTime,
                tokenUpdateTime,
                updateTokenUpdateAppVersion,
                tokenUpdateAppVersion
            )
        }
    }

    /**
     * An updater from Builder().build(), which is also what parseFromUri returns for a null URI,
     * reports false.
     */
    fun hasUpdates(): Boolean {
        return updateSourcePath ||
            updateSourceLogId ||
            updateTeePub ||
            updateReePub ||
            updateAttestTsSignPath ||
            updateAttestTsSignLogId ||
            updateVersion ||
            updateTokenUpdateTime ||
            updateTokenUpdateAppVersion
    }

    /**
     * Each field takes the updater's value when flagged and the base's value otherwise; a null on
     * either side becomes "" for strings, 2 for version and 0 for time. Example: base sourcePath
     * "a" with sourcePath flagged to null gives ""; a null base with nothing flagged gives an
     * all-default record.
     */
    fun resolve(base: TicketTrackData?): TicketTrackData {
        return TicketTrackData(
            sourcePath = if (updateSourcePath) {
                sourcePath.orEmpty()
            } else {
                base?.sourcePath.orEmpty()
            },
            sourceLogId = if (updateSourceLogId) {
                sourceLogId.orEmpty()
            } else {
                base?.sourceLogId.orEmpty()
            },
            teePub = if (updateTeePub) {
                teePub.orEmpty()
            } else {
                base?.teePub.orEmpty()
            },
            reePub = if (updateReePub) {
                reePub.orEmpty()
            } else {
                base?.reePub.orEmpty()
            },
            updateAttestTsSignPath = if (updateAttestTsSignPath) {
                updateAttestTsSignPathValue.orEmpty()
            } else {
                base?.updateAttestTsSignPath.orEmpty()
            },
            updateAttestTsSignLogId = if (updateAttestTsSignLogId) {
                updateAttestTsSignLogIdValue.orEmpty()
            } else {
                base?.updateAttestTsSignLogId.orEmpty()
            },
            version = if (updateVersion) {
                // Version defaults to 2 on both branches, so a base version of 5 survives unless
                // version is flagged.
                version ?: 2
            } else {
                base?.version ?: 2
            },
            tokenUpdateTime = if (updateTokenUpdateTime) {
                tokenUpdateTime ?: 0L
            } else {
                base?.tokenUpdateTime ?: 0L
            },
            tokenUpdateAppVersion = if (updateTokenUpdateAppVersion) {
                tokenUpdateAppVersion.orEmpty()
            } else {
                base?.tokenUpdateAppVersion.orEmpty()
            }
        )
    }

    /**
     * 将增量更新结果转换为 track_* 键值对。
     * 仅包含显式传入的字段。
     */
    fun toMap(): Map<String, String> {
        // Unflagged fields get no entry at all, while flagged null strings become "" entries;
        // numbers are written as decimal strings, for example version 2 as "2".
        val result = mutableMapOf<String, String>()
        put(result, KEY_SOURCE_PATH, updateSourcePath, sourcePath)
        put(result, KEY_SOURCE_LOG_ID, updateSourceLogId, sourceLogId)
        put(result, KEY_TEE_PUB, updateTeePub, teePub)
        put(result, KEY_REE_PUB, updateReePub, reePub)
        put(result, KEY_UPDATE_ATTEST_TS_SIGN_PATH, updateAttestTsSignPath, updateAttestTsSignPathValue)
        put(result, KEY_UPDATE_ATTEST_TS_SIGN_LOG_ID, updateAttestTsSignLogId, updateAttestTsSignLogIdValue)
        if (updateVersion) {
            result[KEY_VERSION] = (version ?: 2).toString()
        }
        if (updateTokenUpdateTime) {
            result[KEY_TOKEN_UPDATE_TIME] = (tokenUpdateTime ?: 0L).toString()
        }
        put(result, KEY_TOKEN_UPDATE_APP_VERSION, updateTokenUpdateAppVersion, tokenUpdateAppVersion)
        return result
    }

    /**
     * Shared by the string fields so that the flag check and the null-to-empty rule stay the same
     * for all of them.
     */
    private fun put(result: MutableMap<String, String>, key: String, shouldUpdate: Boolean, value: String?) {
        if (shouldUpdate) {
            result[key] = value.orEmpty()
        }
    }

    companion object {
        private const val KEY_SOURCE_PATH = "track_source_path"
        private const val KEY_SOURCE_LOG_ID = "track_source_log_id"
        private const val KEY_TEE_PUB = "track_tee_pub"
        private const val KEY_REE_PUB = "track_ree_pub"
        private const val KEY_UPDATE_ATTEST_TS_SIGN_PATH = "track_update_attest_ts_sign_path"
        private const val KEY_UPDATE_ATTEST_TS_SIGN_LOG_ID = "track_update_attest_ts_sign_log_id"
        private const val KEY_VERSION = "track_version"
        private const val KEY_TOKEN_UPDATE_TIME = "track_token_update_time"
        private const val KEY_TOKEN_UPDATE_APP_VERSION = "track_token_update_app_version"

        /**
         * 从 URI 解析增量更新器.
         * - 字段存在=要更新
         * - 字段缺失=不更新
         */
        @JvmStatic
        fun parseFromUri(uri: Uri?): TicketTrackDataUpdater {
            // A null URI yields an updater with no flags, so resolving it just copies the base.
            if (uri == null) {
                return Builder().build()
            }

            val builder = Builder()
            // A bare key such as "track_source_path" or "track_source_path=" counts as present,
            // and its value comes back as "", so the field is flagged and set to empty.
            if (shouldReadField(uri, KEY_SOURCE_PATH)) {
                builder.setSourcePath(uri.getQueryParameterCompat(KEY_SOURCE_PATH))
            }
            if (shouldReadField(uri, KEY_SOURCE_LOG_ID)) {
                builder.setSourceLogId(uri.getQueryParameterCompat(KEY_SOURCE_LOG_ID))
            }
            if (shouldReadField(uri, KEY_TEE_PUB)) {
                builder.setTeePub(uri.getQueryParameterCompat(KEY_TEE_PUB))
            }
            if (shouldReadField(uri, KEY_REE_PUB)) {
                builder.setReePub(uri.getQueryParameterCompat(KEY_REE_PUB))
            }
            if (shouldReadField(uri, KEY_UPDATE_ATTEST_TS_SIGN_PATH)) {
                builder.setUpdateAttestTsSignPath(uri.getQueryParameterCompat(KEY_UPDATE_ATTEST_TS_SIGN_PATH))
            }
            if (shouldReadField(uri, KEY_UPDATE_ATTEST_TS_SIGN_LOG_ID)) {
                builder.setUpdateAttestTsSignLogId(uri.getQueryParameterCompat(KEY_UPDATE_ATTEST_TS_SIGN_LOG_ID))
            }
            if (shouldReadField(uri, KEY_VERSION)) {
                // A present but unparsable version, for example "track_version=abc", is stored as
                // 2; "track_version=3" stores 3.
                builder.setVersion(uri.getQueryParameterCompat(KEY_VERSION)?.toIntOrNull() ?: 2)
            }
            if (shouldReadField(uri, KEY_TOKEN_UPDATE_TIME)) {
                // Same rule for time: a missing or non-numeric value becomes 0.
                builder.setTokenUpdateTime(uri.getQueryParameterCompat(KEY_TOKEN_UPDATE_TIME)?.toLongOrNull() ?: 0L)
            }
            if (shouldReadField(uri, KEY_TOKEN_UPDATE_APP_VERSION)) {
                builder.setTokenUpdateAppVersion(uri.getQueryParameterCompat(KEY_TOKEN_UPDATE_APP_VERSION))
            }
            return builder.build()
        }

        /**
         * 判断 URL 是否声明了需要增量更新票据追踪信息的字段。
         */
        @JvmStatic
        fun hasUpdateFlags(uri: Uri?): Boolean {
            // Checks the same keys with the same test as parseFromUri, so the result equals
            // parseFromUri(uri).hasUpdates().
            if (uri == null) {
                return false
            }
            return shouldReadField(uri, KEY_SOURCE_PATH) ||
                shouldReadField(uri, KEY_SOURCE_LOG_ID) ||
                shouldReadField(uri, KEY_TEE_PUB) ||
                shouldReadField(uri, KEY_REE_PUB) ||
                shouldReadField(uri, KEY_UPDATE_ATTEST_TS_SIGN_PATH) ||
                shouldReadField(uri, KEY_UPDATE_ATTEST_TS_SIGN_LOG_ID) ||
                shouldReadField(uri, KEY_VERSION) ||
                shouldReadField(uri, KEY_TOKEN_UPDATE_TIME) ||
                shouldReadField(uri, KEY_TOKEN_UPDATE_APP_VERSION)
        }

        private fun shouldReadField(uri: Uri, key: String): Boolean {
            return uri.containsQueryParameter(key)
        }

        /**
         * The raw check covers keys that the system parser does not report, so presence does not
         * depend on the key carrying a value.
         */
        private fun Uri.containsQueryParameter(key: String): Boolean {
            return getQueryParameterCompat(key) != null || hasRawQueryKey(this, key)
        }

        private fun hasRawQueryKey(uri: Uri, key: String): Boolean {
            val rawQuery = uri.encodedQuery ?: return false
            // The key must start the query or follow "&", and be followed by "=", "&" or the end;
            // escaping makes the key match literally. "a=1&track_version" matches,
            // "track_version_x=1" does not.
            val regex = Regex("(^|&)${Regex.escape(key)}(=|&|$)")
            return regex.containsMatchIn(rawQuery)
        }

        /**
         * 优先使用系统解析；取不到时手动解析原始 query，无值的键返回空串。
         */
        private fun Uri.getQueryParameterCompat(key: String): String? {
            // Any exception from the platform parser is treated as "not found" and falls through
            // to manual parsing of the raw query.
            val value = runCatching { this.getQueryParameter(key) }.getOrNull()
            if (value != null) {
                return value
            }
            val rawQuery = encodedQuery ?: return null
            // Pair names in the encoded query are compared with the encoded key, and values are
            // decoded. Splitting with limit 2 keeps later "=" characters in the value:
            // "track_tee_pub=x%3Dy=z" gives "x=y=z", and a bare "track_ree_pub" gives "".
            val escapedKey = Uri.encode(key)
            return rawQuery.split("&")
                .asSequence()
                .map { it.split("=", limit = 2) }
                .firstOrNull { it.isNotEmpty() && it[0] == escapedKey }
                ?.let { if (it.size == 2) Uri.decode(it[1]) else "" }
        }

        /**
         * Attest TS 签名更新场景统一构造:
         * - 只更新 updateAttestTsSignPath/updateAttestTsSignLogId
         * - 不更新 version
         */
        @JvmStatic
        fun createForAttestTsSignUpdate(
            base: TicketTrackData?,
            sourcePath: String,
            sourceLogId: String,
            teePub: String,
            reePub: String
        ): TicketTrackData {
            // With no base, a fallback record is built from the four arguments; when a base is
            // given, teePub and reePub are not used.
            val previous = base ?: TicketTrackData(
                sourcePath = sourcePath,
                sourceLogId = sourceLogId,
                teePub = teePub,
                reePub = reePub,
                tokenUpdate = false
            )
            // Only the two attest fields are flagged, taking sourcePath and sourceLogId as their
            // values, so version, keys and token update data all come from previous.
            val updater = Builder()
                .setUpdateAttestTsSignPath(sourcePath)
                .setUpdateAttestTsSignLogId(sourceLogId)
                .build()
            // Example: a base with version 3 and sourcePath "p" resolves to version 3 and
            // sourcePath "p", with the two attest fields replaced.
            return updater.resolve(previous)
        }
    }
}
