/*
 * Keeps one identity token cache record in memory behind an atomic reference and mirrors it as
 * JSON in a private SharedPreferences file. get loads the persisted JSON into memory on first use
 * in the process and reports a monitoring event about what it found. set calls get first, so the
 * stored record is loaded before it is replaced, then writes the new value to memory and to
 * preferences and returns the old one.
 */
package com.bytedance.sdk.account.identitytoken

import android.content.Context
import android.content.SharedPreferences
import com.bytedance.sdk.account.log.AccountLog
import com.bytedance.sdk.account.monitor.AccountMonitor
import com.bytedance.sdk.account.settings.common.CommonConfigManager
import com.bytedance.sdk.account.utils.isNullOrBlank
import com.bytedance.sdk.account.utils.toMaskedString
import com.ss.android.account.TTAccountInit
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

/**
 * IdentityToken缓存，内存中保存一份，并持久化到SharedPreferences
 */
object IdentityTokenCacheStorage {

    private const val TAG = "IdentityTokenCacheStorage"
    private const val SP_NAME = "com_bytedance_sdk_account_identity_token_cache"
    private const val SP_KEY_CACHE = "identity_token_cache"

    private val identityTokenCache = AtomicReference<IdentityTokenCache?>()
    /**
     * Null when the application context is null; every read and write below then quietly does
     * nothing.
     */
    private val sp: SharedPreferences? by lazy {
        TTAccountInit.getApplicationContext()?.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
    }
    /**
     * Flips to true on the first attempt even when nothing is found or parsing fails, so
     * preferences are never read again in this process.
     */
    private val hasLoadFromSp: AtomicBoolean = AtomicBoolean()

    private fun tryLoadFromSp() {
        if (hasLoadFromSp.compareAndSet(false, true)) {
            val cacheJson = sp?.getString(SP_KEY_CACHE, null)
            AccountLog.i(TAG, "loadFromSp, hasCacheJson: ${!cacheJson.isNullOrBlank()}")
            if (cacheJson.isNullOrBlank()) {
                return
            }
            //有缓存信息，反序列化，存入内存
            val json = try {
                JSONObject(cacheJson)
            } catch (e: Exception) {
                AccountLog.e(TAG, "tryLoadFromSp, error when parse json", e)
                null
            } ?: return
            // If deserialization returns null, memory stays empty and the monitor still runs with
            // null, reporting error_code -1.
            val memCache: IdentityTokenCache? =
                IdentityTokenCache.CREATOR.deserializeFromJson(json)?.apply {
                    //存入内存
                    identityTokenCache.set(this)
                }

            // Reached only for non-blank JSON that parsed; blank or unparsable data returns
            // earlier and sends no event.
            monitorLoadIdentityToken(memCache)
        }
    }

    private fun saveToSp(cache: IdentityTokenCache?) {
        if (cache == null) {
            // Removing the key means the next process start loads nothing.
            sp?.edit()?.remove(SP_KEY_CACHE)?.apply()
            return
        }
        // When serialization yields null, the preferences keep whatever record was saved before.
        cache.serializeToJson()?.let { json ->
            try {
                sp?.edit()?.putString(SP_KEY_CACHE, json.toString())?.apply()
            } catch (e: Exception) {
                AccountLog.e(TAG, "saveToSp, error when save json", e)
            }
        }
    }

    /**
     * 获取identityToken缓存，首次调用时从SharedPreferences加载，可能为null
     */
    fun get(): IdentityTokenCache? {
        tryLoadFromSp()

        return identityTokenCache.get()
    }

    @Suppress("AccidentalNontransientField")
    /**
     * @param isUserAction 是否是用户发起的动作，用于刷新缓存。
     * true：直接使用新缓存
     * false：用户不可感知的行为， 维持首次刷新token的wallTime不变
     * @return 之前的缓存，可能为null
     */
    fun set(newCache: IdentityTokenCache?, isUserAction: Boolean = true): IdentityTokenCache? {
        // Going through get forces the one-time load, so the persisted record is returned as the
        // old value and can supply the first wall time below.
        val oldCache = get()

        val finalCache: IdentityTokenCache? =
            //不是用户操作，尝试复用第一次的 waillTime
            if (!isUserAction && newCache != null && oldCache != null) {
                // Only the first refresh wall time is carried over, e.g. old 1000 and new 5000
                // gives a stored 1000 with every other field from newCache.
                val cache = newCache.copy(
                    firstRefreshSystemWallTimeMs = oldCache.firstRefreshSystemWallTimeMs
                )
                identityTokenCache.set(cache)
                cache
            } else {
                identityTokenCache.set(newCache)
                newCache
            }

        //持久化
        saveToSp(finalCache)

        // Callers get the value that was replaced, not the one just stored.
        return oldCache
    }

    private fun monitorLoadIdentityToken(identityTokenCache: IdentityTokenCache?) {
        val token = identityTokenCache?.identityToken?.toMaskedString(32) ?: ""

        val sourceUid = identityTokenCache?.uid ?: -1L

        val isFromStorage: Int = if (identityTokenCache?.isFromStorage == true) 1 else 0

        val cacheCreateTime: Long = identityTokenCache?.obtainSystemWallTimeMs ?: 0L

        // Created at 1,000,000 ms with a configured 3600 s gives 1,000,000 + 3,600,000 = 4,600,000
        // ms.
        val cacheExpireTime: Long = identityTokenCache?.let { cache ->
            val cacheCreateTime = cache.obtainSystemWallTimeMs
            val cacheExpireInMs = CommonConfigManager.getIdentityTokenExpireTimeSeconds() * 1000L

            cacheCreateTime + cacheExpireInMs
        } ?: 0L

        val sourcePath = identityTokenCache?.sourcePath ?: ""

        val sourceLogId = identityTokenCache?.sourceLogId ?: ""

        val tokenTimestamp = identityTokenCache?.obtainSystemWallTimeMs ?: 0L

        val sourceAbTest = identityTokenCache?.sourceAbTestGroup ?: ""

        val sourceEnterFrom = identityTokenCache?.enterFrom ?: ""

        // Counts any non-blank token, expired or not; cache_valid below also requires the record
        // not to be expired.
        val hasCache =
            if (identityTokenCache != null && !identityTokenCache.identityToken.isNullOrBlank()) 1 else 0

        val cacheValid =
            if (identityTokenCache != null && !identityTokenCache.isExpired &&
                !identityTokenCache.identityToken.isNullOrBlank()) 1 else 0

        val isCacheExpired: Int = if (identityTokenCache?.isExpired == true) 1 else 0

        @Suppress("PropertyName")
        val errorCode: Int = if (identityTokenCache != null) 0 else -1

        //尝试打点读取某uid的token
        JSONObject().run {
            putOpt("token", token)
            putOpt("source_uid", sourceUid)
            putOpt("is_from_storage", isFromStorage)
            putOpt("cache_create_time", cacheCreateTime)
            putOpt("cache_expire_time", cacheExpireTime)
            putOpt("source_path", sourcePath)
            putOpt("source_log_id", sourceLogId)
            // The same log id is sent under both key spellings.
            putOpt("source_logid", sourceLogId)
            putOpt("token_timestamp", tokenTimestamp)
            putOpt("source_ab_test_group", sourceAbTest)
            putOpt("source_enter_from", sourceEnterFrom)
            putOpt("has_cache", hasCache)
            putOpt("cache_valid", cacheValid)
            putOpt("cache_expired", isCacheExpired)
            putOpt("error_code", errorCode)

            AccountMonitor.onEvent("passport_load_identity_token_from_cache", this)
        }
    }
}
