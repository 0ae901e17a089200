/*
 * Produces attest signatures over sign content on one background worker and keeps the latest one
 * in memory and in shared preferences. createSignAsync returns the cached signature when the
 * content matches; otherwise it runs createSignSync, which picks an attestation adapter, signs and
 * stores the new cache. When no attestation result exists yet, the content is parked, and
 * handleAttestationResultAvailable retries it later. getAttestSignFromCache reads from memory,
 * loads the stored JSON at most once, and reports the last sign result when nothing is cached.
 */
package com.bytedance.android.sdk.bdticketguard.key.attestation

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import com.bytedance.android.sdk.bdticketguard.AttestationResult
import com.bytedance.android.sdk.bdticketguard.TGLog
import com.bytedance.android.sdk.bdticketguard.TicketGuardInnerFrameWork
import com.bytedance.android.sdk.bdticketguard.attestation.AttestSignContent
import com.bytedance.android.sdk.bdticketguard.attestation.AttestSignResult
import com.bytedance.android.sdk.bdticketguard.gson
import com.bytedance.android.sdk.bdticketguard.setting.TicketGuardSettings
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

/**
 * @Desc 管理 attest sign 的创建和缓存
 */
object AttestSignManager {
    private const val TAG = "AttestSignManager"

    private const val SP_KEY_ATTEST_SIGN_CACHE = "bd_ticket_guard_attest_sign_cache"


    /**
     * Latest signature, shared by the async path, the sync path and the preferences loader; null
     * until a sign succeeds or a stored copy is read.
     */
    private val currentCache: AtomicReference<AttestSignCache?> = AtomicReference(null)
    /**
     * Outcome of the most recent createSignSync call, carried inside the failure that
     * getAttestSignFromCache returns when there is no cache.
     */
    private val lastSignResult: AtomicReference<AttestSignResult?> = AtomicReference(null)
    /**
     * Content that could not be signed for lack of an attestation result; it is taken and cleared
     * in handleAttestationResultAvailable.
     */
    private val pendingSignContent = AtomicReference<AttestSignContent?>(null)
    /**
     * Together with readSpLock, this makes the preferences read happen at most once per process.
     */
    private val hasReadFromSp = AtomicBoolean(false)
    private val readSpLock = Any()

    /**
     * Lazy evaluation runs only once, so if the framework or its context is not set up on first
     * access this stays null, and saving and loading then do nothing.
     */
    private val sp: SharedPreferences? by lazy {
        TicketGuardInnerFrameWork.manager?.ticketGuardInitParam?.applicationContext?.getSharedPreferences(
            "sp_TicketGuardManager",
            Context.MODE_PRIVATE
        )
    }

    /**
     * With zero core threads, one maximum thread and a SynchronousQueue, at most one sign task
     * runs and none wait; AbortPolicy makes a second submit throw RejectedExecutionException while
     * the worker is busy.
     */
    private val executor: ThreadPoolExecutor =
        ThreadPoolExecutor(
            0,
            1,
            0L,
            TimeUnit.MILLISECONDS,
            SynchronousQueue<Runnable>(),
            ThreadPoolExecutor.AbortPolicy()
        )

    fun createSignAsync(
        signContent: AttestSignContent,
        callback: ((AttestSignResult) -> Unit)? = null
    ) {
        // This fast path calls the callback on the caller's thread with cached set to true and an
        // elapsed time of 0; a null cache never matches, because signContent is non-null.
        val cache = currentCache.get()
        if (signContent == cache?.signContent) {
            TGLog.i(TAG, "createSignAsync, same sign content. Skip")
            callback?.invoke(
                AttestSignResult.Success(
                    cache.adapterName,
                    cache.attestSign,
                    true,
                    signContent,
                    0,
                    cache.attestPubKey
                )
            )
            return
        }
        try {
            // The callback runs on the worker thread, not the caller's.
            executor.submit {
                val signResult = createSignSync(signContent)
                TGLog.i(TAG, "createSignAsync, result: $signResult")
                callback?.invoke(signResult)
            }
        } catch (e: RejectedExecutionException) {
            TGLog.e(TAG, "createSignAsync, task rejected", e)
            // Reached when a sign task is already running: the request is dropped rather than
            // queued and reported with code -9004.
            callback?.invoke(
                AttestSignResult.Failed(
                    "Task rejected",
                    IllegalStateException("Another task is already running"),
                    -9004
                )
            )
        }
    }

    internal fun createSignSync(signContent: AttestSignContent): AttestSignResult {
        var attestationResult: AttestationResult? = null
        try {
            // A thrown exception is handled the same as a missing result.
            attestationResult = AttestationDataHolder.getAttestationResult()
        } catch (e: Exception) {
            // treated as no attestation result below
        }

        if (attestationResult == null) {
            // Parking the content lets handleAttestationResultAvailable sign it once attestation
            // completes; a later call overwrites an earlier parked value.
            pendingSignContent.set(signContent)
            val failResult = AttestSignResult.Failed(
                "",
                IllegalStateException("no attestation result"),
                -9101
            )
            lastSignResult.set(failResult)
            return failResult
        }

        val cache = currentCache.get()
        // Checked again because another call may have filled the cache after the caller's own
        // check in createSignAsync.
        if (signContent == cache?.signContent) {
            val result = AttestSignResult.Success(
                cache.adapterName,
                cache.attestSign,
                true,
                signContent,
                0,
                cache.attestPubKey,
            )
            lastSignResult.set(result)
            return result
        }

        val adapterName = attestationResult.attestationAdapter
        // An invalid name is only logged here; the fallback below applies only when the settings
        // switch is on.
        if(!AttestationBrandUtils.isValidAdapter(adapterName)){
            TGLog.e(TAG,"createSignSync, invalid adapter name: $adapterName, proceed with default adapter")
        }
        val attestationAdapter = if(!AttestationBrandUtils.isValidAdapter(adapterName) && TicketGuardSettings.enableAttestSignFix.invoke()){
            AttestationBrandUtils.getAttestationAdapter().also {
                TGLog.i(TAG, "createAttestSign, empty adapter name, proceed with adapter: ${it.name}")
            }
        }else{
            AttestationBrandUtils.getAdapterByName(adapterName)
        }

        try {
            val start = System.nanoTime()
            val attestSign = createAttestSign(attestationAdapter, signContent)
            // Measured in nanoseconds around the sign step alone and returned as the result's
            // elapsed time.
            val elapsed = System.nanoTime() - start
            val attestSignCache = AttestSignCache(
                attestSign,
                attestationAdapter.name,
                signContent,
                attestationAdapter.getAttestationPubKey()
            )
            // Memory is updated before the preferences write, so readers see the new signature
            // even if persisting fails.
            currentCache.set(attestSignCache)
            saveToSp(attestSignCache)
            val result = AttestSignResult.Success(
                attestationAdapter.name,
                attestSign,
                false,
                signContent,
                elapsed,
                attestationAdapter.getAttestationPubKey()
            )
            lastSignResult.set(result)
            return result
        } catch (e: AttestSignResult.AttestSignFailedException) {
            val result = AttestSignResult.Failed(attestationAdapter.name,e,e.errorCode)
            lastSignResult.set(result)
            return result
        } catch (e: Exception) {
            val result = AttestSignResult.Failed(attestationAdapter.name,e,-9201)
            lastSignResult.set(result)
            return result
        }
    }

    /**
     * If a cache already exists, no retry is made. getAndSet clears the parked content atomically,
     * so concurrent calls retry it at most once, through the async path and without a callback.
     */
    fun handleAttestationResultAvailable(result: AttestationResult) {
        if (currentCache.get() != null) {
            TGLog.i(TAG, "handleAttestationResultAvailable, currentCache is not null")
            return
        }
        val pendingContent = pendingSignContent.getAndSet(null)
        if (pendingContent != null) {
            TGLog.i(TAG, "handleAttestationResultAvailable, create sign with cache: $pendingContent")
            createSignAsync(pendingContent)
        }
    }

    /**
     * Double-checked loading: the flag and the lock keep the preferences read to one thread and
     * one time. A cache set meanwhile by createSignSync skips the read.
     */
    fun getAttestSignFromCache(): AttestSignResult {
        if (currentCache.get() == null) {
            if (!hasReadFromSp.get()) {
                synchronized(readSpLock) {
                    if (currentCache.get() == null && hasReadFromSp.compareAndSet(false, true)) {
                        readFromSp()
                    }
                }
            }
        }
        currentCache.get()?.let {
            return AttestSignResult.Success(
                it.adapterName,
                it.attestSign,
                true,
                it.signContent,
                0,
                it.attestPubKey
            )
        } ?: return AttestSignResult.Failed(
            "",
            AttestSignResult.NoAttestSignCacheException(lastSignResult.get()),
            -9102
        )
    }

    private fun saveToSp(attestSignCache: AttestSignCache) {
        sp?.let {
            try {
                val attestSignCacheJsonString = gson.toJson(attestSignCache)
                // apply() writes in the background; a serialization error is caught and logged,
                // and the in-memory cache is kept.
                it.edit().putString(
                    SP_KEY_ATTEST_SIGN_CACHE,
                    attestSignCacheJsonString
                ).apply()
                TGLog.i(TAG, "saveToSp success")
            } catch (e: Exception) {
                TGLog.e(TAG, "saveTpSp failed", e)
            }
        }
    }

    private fun readFromSp() {
        sp?.let { sharedPreferences ->
            sharedPreferences.getString(SP_KEY_ATTEST_SIGN_CACHE, "")?.let { attestSignCacheJsonString ->
                if (attestSignCacheJsonString.isNotEmpty()) {
                    try {
                        val attestSignCache = gson.fromJson(attestSignCacheJsonString, AttestSignCache::class.java)
                        if (attestSignCache.attestSign.isNotEmpty()) {
                            currentCache.set(attestSignCache)
                            TGLog.i(TAG, "readFromSp success")
                        } else {
                            TGLog.e(TAG, "readFromSp failed, cache is empty")
                        }
                    } catch (e: Exception) {
                        // just ignore
                        TGLog.e(TAG, "readFromSp Failed", e)
                    }
                }
            }
        }
    }

    /**
     * Initializes the adapter, signs the encoded content bytes with the attestation key and
     * returns them as Base64 with NO_WRAP, a single line with no line breaks.
     */
    private fun createAttestSign(
        attestationAdapter: BaseAttestationAdapter,
        attestSignContent: AttestSignContent
    ): String {
        attestationAdapter.init()
        val attestRawContent = attestSignContent.encoded
            ?: throw IllegalStateException("sign content encoded is null")
        return Base64.encodeToString(
            attestationAdapter.signWithAttestKey(attestRawContent),
            Base64.NO_WRAP
        )
    }
}
