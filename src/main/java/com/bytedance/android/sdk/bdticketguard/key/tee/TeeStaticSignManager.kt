/*
 * Maintains one TEE static signature bound to a server-supplied secTs: it caches it in memory,
 * persists it as JSON in SharedPreferences and re-creates it when a new secTs or a key event
 * arrives. updateSecTs (after checkNeedSignRefresh) and onKeyGenerateSuccess both lead into
 * createTeeStaticSign. That method either waits for boot to finish or submits a TeeStaticSignTask
 * to a serial retry executor, whose callback fills signCache and saves it. Readers call
 * tryLoadSignFromSp first, so a stored sign is restored lazily before signCache is consulted.
 * lastSecTsData remembers the latest secTs that passed the refresh check, for deferred and
 * key-triggered signing.
 */
package com.bytedance.android.sdk.bdticketguard.key.tee

import android.content.Context
import android.content.SharedPreferences
import com.bytedance.android.sdk.bdticketguard.TGLog
import com.bytedance.android.sdk.bdticketguard.TicketGuardInnerFrameWork
import com.bytedance.android.sdk.bdticketguard.data.SecTsData
import com.bytedance.android.sdk.bdticketguard.data.TeeStaticSignResult
import com.bytedance.android.sdk.bdticketguard.gson
import com.bytedance.android.sdk.bdticketguard.init.TicketGuardBootFinishManager
import com.bytedance.android.sdk.bdticketguard.key.KeyStatusListener
import com.bytedance.android.sdk.bdticketguard.setting.TicketGuardSettings
import com.bytedance.android.sdk.bdticketguard.util.SerialAsyncRetryExecutor
import com.google.gson.annotations.SerializedName
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlin.jvm.Transient

object TeeStaticSignManager : KeyStatusListener {

    private const val TAG = "TeeStaticSignManager"

    const val LOAD_TEE_SCENE = "tee_static_sign"

    @Volatile
    private var lastSecTsData: SecTsData? = null

    /**
     * In-memory sign; null until restored from storage or produced by a successful task, and the
     * shown code only ever sets it to non-null values.
     */
    private val signCache = AtomicReference<TeeStaticSign?>(null)

    /**
     * Set on the first load attempt, so a missing, empty or unparsable stored value is not read
     * again.
     */
    private val hasReadFromSp = AtomicBoolean(false)

    private val readSpLock = Object()

    /**
     * Latest task outcome, success or failure, wrapped into the Fail from getSignResult to explain
     * why no sign exists.
     */
    private val lastSignResult = AtomicReference<TeeStaticSignResult?>(null)

    private const val SP_KEY_TEE_STATIC_SIGN_CACHE = "bd_ticket_guard_tee_static_sign_cache"

    private val globalSp: SharedPreferences? by lazy {
        TicketGuardInnerFrameWork.manager?.ticketGuardInitParam?.applicationContext?.getSharedPreferences("sp_TicketGuardManager", Context.MODE_PRIVATE)
    }

    private val retryExecutor by lazy {
        SerialAsyncRetryExecutor()
    }

    /**
     * True while a boot-finish listener is pending, so repeated calls before boot register only
     * one.
     */
    private var createSignAfterBootFinish = AtomicBoolean(false)

    fun updateSecTs(context: Context, secTsData: SecTsData) {
        TGLog.i(TAG, "updateSecTs, secTs: $secTsData")
        if (!checkNeedSignRefresh(secTsData)) return
        lastSecTsData = secTsData
        createTeeStaticSign(context, secTsData)
    }

    /**
     * Refreshes when nothing is cached, never for the same secTs, always for a stored sign with a
     * new secTs, and otherwise only once the server-time gap reaches the threshold times 1000.
     */
    private fun checkNeedSignRefresh(secTsData: SecTsData): Boolean {
        tryLoadSignFromSp()
        val oldSign = signCache.get()
        if (oldSign == null) {
            return true
        }
        if (oldSign.secTs == secTsData.secTs) {
            TGLog.d(TAG, "secTs exist , not need to update")
            return false
        }
        // A sign restored from storage has no reliable age relative to this session's server time,
        // so any differing secTs replaces it.
        if (oldSign.isFromStore) {
            return true
        }
        val interval = secTsData.serverTime - oldSign.serverTime
        // Example: threshold 600 gives 600000; an interval of 300000 skips, while 600000 or more
        // refreshes because the check is strictly greater-than.
        if (TicketGuardSettings.staticSignRefreshThreshold.get() * 1000 > interval) {
            TGLog.d(TAG, "secTs is not expired, no need to update，" + " interval: $interval")
            return false
        }
        return true
    }

    private fun createTeeStaticSign(context: Context, secTsData: SecTsData) {
        TGLog.i(TAG, "createTeeStaticSign, secTs: ${secTsData.secTs} ")
        // Defer signing until boot has finished; only one listener is registered at a time
        if (TicketGuardSettings.enableStaticSignFeedReadyOpt.get() && !TicketGuardBootFinishManager.hasBootFinish()) {
            if (createSignAfterBootFinish.compareAndSet(false, true)) {
                TGLog.i(TAG, "createSignAfterBootFinish, secTs: ${secTsData.secTs} ")
                TicketGuardBootFinishManager.addBootFinishListener(object : TicketGuardBootFinishManager.TicketGuardBootFinishListener {
                    override fun onBootFinish() {
                        TGLog.i(TAG, "onBootFinish,create sign secTs: ${secTsData.secTs} ")
                        createSignAfterBootFinish.set(false)
                        // Prefers lastSecTsData so a newer secTs that arrived while waiting for
                        // boot is signed instead of the captured one.
                        val finalSecData = lastSecTsData ?: secTsData
                        createTeeStaticSign(context.applicationContext, finalSecData)
                    }
                })
            }
            return
        }
        // The third argument tells the task whether a sign is already cached; every result is
        // recorded, and only Success replaces and persists the cache.
        retryExecutor.submit(TeeStaticSignTask(context, secTsData, signCache.get() != null) { result ->
            lastSignResult.set(result)
            if (result is TeeStaticSignResult.Success) {
                val teeStaticSign = TeeStaticSign(
                    result.sign,
                    result.teePubKey,
                    secTsData.serverTime,
                    secTsData.secTs,
                    System.currentTimeMillis()
                )
                signCache.set(teeStaticSign)
                saveToSp(teeStaticSign)
                TGLog.i(TAG, "static sign success, sign: $teeStaticSign")
            } else if (result is TeeStaticSignResult.Fail) {
                TGLog.e(TAG, "updateSecTs failed, result: $result")
            }
        })
    }

    /**
     * Never starts signing; returns the cached sign or a -3102 Fail carrying the last task result.
     */
    fun getSignResult(): TeeStaticSignResult {
        tryLoadSignFromSp()
        val cache = signCache.get()
        return if (cache != null) {
            TeeStaticSignResult.Success(cache.secTs, cache.sign, cache.teePubKey, cache.serverTime)
        } else {
            TeeStaticSignResult.Fail(
                -3102,
                "no sign cache",
                TeeStaticSignResult.NoTeeStaticSignCacheException(lastSignResult.get())
            )
        }
    }

    // Reads the persisted sign at most once, guarded by double-checked locking
    private fun tryLoadSignFromSp() {
        // Without SharedPreferences nothing is loaded and hasReadFromSp stays false, so a later
        // call can still try once storage is available.
        val sp = globalSp ?: return
        try {
            val cache = signCache.get()
            if (cache != null) {
                return
            }
            // Lock-free fast path; the same two checks are repeated inside the lock because
            // another thread may have loaded meanwhile.
            if (hasReadFromSp.get()) {
                return
            }
            synchronized(readSpLock) {
                if (signCache.get() != null) {
                    return
                }
                // Marks the attempt before reading, so a parse exception or empty value still
                // counts as the one read.
                if (!hasReadFromSp.compareAndSet(false, true)) {
                    return
                }
                val str = sp.getString(SP_KEY_TEE_STATIC_SIGN_CACHE, "")
                if (!str.isNullOrEmpty()) {
                    val result = gson.fromJson(str, TeeStaticSign::class.java)
                    // An empty sign means the JSON lacked it and the default was kept, so the
                    // entry is ignored.
                    if (result.sign.isNotEmpty()) {
                        // Flags the restored sign so checkNeedSignRefresh replaces it on any new
                        // secTs.
                        result.isFromStore = true
                        signCache.set(result)
                        TGLog.i(TAG, "readFromSp success")
                    } else {
                        TGLog.e(TAG, "readFromSp failed, cache is empty")
                    }
                }
            }
        } catch (e: Exception) {
            TGLog.e(TAG, "readFromSp Failed", e)
        }
    }

    private fun saveToSp(teeStaticSign: TeeStaticSign) {
        val sp = globalSp ?: return
        try {
            val content = gson.toJson(teeStaticSign)
            // apply writes asynchronously; the in-memory cache is already set, so readers in this
            // process are not delayed.
            sp.edit().putString(SP_KEY_TEE_STATIC_SIGN_CACHE, content).apply()
            TGLog.i(TAG, "saveToSp success")
        } catch (e: Exception) {
            TGLog.e(TAG, "saveTpSp failed", e)
        }
    }

    data class TeeStaticSign(
        @SerializedName("sign")
        val sign: String = "",

        @SerializedName("tee_pub_key")
        val teePubKey: String = "",

        @SerializedName("server_time")
        val serverTime: Long = 0,

        @SerializedName("sec_ts")
        val secTs: String = "",

        @SerializedName("create_system_time")
        val createSystemTime: Long = 0
    ) {
        /**
         * Transient keeps this flag out of the stored JSON; it is true only for instances restored
         * by tryLoadSignFromSp.
         */
        @Transient
        var isFromStore: Boolean = false
    }

    /**
     * Re-signs after a key is regenerated, using lastSecTsData or, failing that, data rebuilt from
     * the cached sign; the LOAD_TEE_SCENE scene is skipped and nothing happens when neither source
     * exists.
     */
    override fun onKeyGenerateSuccess(scene: String) {
        if (scene == LOAD_TEE_SCENE) {
            return
        }
        TGLog.i(TAG, "onKeyGenerateSuccess, scene: $scene")
        val lastSign = signCache.get()
        var secTsData: SecTsData? = null
        if (lastSecTsData != null) {
            secTsData = lastSecTsData
        } else if (lastSign != null) {
            secTsData = SecTsData(lastSign.secTs, lastSign.serverTime, lastSign.createSystemTime)
        }
        if (secTsData == null) {
            TGLog.i(TAG, "onKeyGenerateSuccess, secTsData is null")
            return
        }

        val context = TicketGuardInnerFrameWork.getApplicationContext()
        if (context == null) {
            TGLog.e(TAG, "onKeyGenerateSuccess, context is null")
            return
        }
        // Bypasses checkNeedSignRefresh, since the new key needs a new sign even for an unchanged
        // secTs.
        createTeeStaticSign(context, secTsData)
    }

}
