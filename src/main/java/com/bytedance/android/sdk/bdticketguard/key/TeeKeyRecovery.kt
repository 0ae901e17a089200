/*
 * Picks key pair recovery methods by name from settings and runs them in the configured order
 * until one returns a key pair. It reports the winning method, the errors from the methods tried
 * before it, the elapsed nanoseconds and the configured method names. The name-to-method registry
 * and the per-method verify flags are each built lazily once. The method order is read from
 * settings again on every call. When a successful method's verify flag is on, its keys are also
 * passed to ParallelKeyPairVerifier. savePubKeyToSp keeps a Base64 backup of a public key in
 * shared preferences.
 */
package com.bytedance.android.sdk.bdticketguard.key

import android.os.SystemClock
import android.util.Base64
import com.bytedance.android.sdk.bdticketguard.TGLog
import com.bytedance.android.sdk.bdticketguard.data.KeyPairRecoveryResult
import com.bytedance.android.sdk.bdticketguard.data.TeeRecoveryFinalResult
import com.bytedance.android.sdk.bdticketguard.setting.TicketGuardSettings
import com.bytedance.android.sdk.bdticketguard.utils.TGResult
import java.security.KeyStore
import java.security.PrivateKey
import java.security.PublicKey

/**
 * TEE 密钥恢复管理器。
 *
 * 管理一组按配置顺序排列的密钥恢复方法（TeeKeyPairRecoveryMethod），
 * 依次尝试重建密钥对，并可按配置对恢复结果进行校验。
 */
object TeeKeyRecovery {

    /**
     * Prefix of the preference key for a backed-up public key; savePubKeyToSp appends the alias,
     * or nothing when the alias is null.
     */
    const val KEY_TEE_BACKUP_PUB_KEY_PREFIX = "tee_backup_key_"

    /**
     * Registry keyed by each method's name, so names in settings that match no entry here are
     * dropped by getMethods; if two methods shared a name, associateBy would keep the last.
     */
    private val availableMethods: Map<String, TeeKeyPairRecoveryMethod> by lazy {
        listOf(
            RecoverPubKeyViaReflect,
            RecoverPubKeyFromSp,
            KeyStore2KeyPairReflectRecovery
        ).associateBy { it.name }
    }

    /**
     * Read from settings only once, on first use, so later settings changes are not seen; a null
     * JSON or null key iterator gives an empty map, and non-boolean values read as false.
     */
    private val verifyEnableMap: Map<String, Boolean> by lazy {
        TicketGuardSettings.pubKeyRecoveryMethodsVerify()?.let { json ->
            json.keys()?.asSequence()?.associateWith { json.optBoolean(it, false) } ?: emptyMap()
        } ?: emptyMap()
    }

    /**
     * Names absent from the settings JSON never get verified.
     */
    private fun isEnableVerify(name: String): Boolean {
        return verifyEnableMap[name] ?: false
    }

    /**
     * Keeps the settings order and any duplicates, so a name listed twice runs twice; for example
     * ["x", "RecoverPubKeyFromSp"] with no method named "x" yields just that one method.
     */
    private fun getMethods(): List<TeeKeyPairRecoveryMethod> {
        val list = TicketGuardSettings.pubKeyRecoveryMethods()
        TGLog.i("TeeKeyRecovery", "getMethods: $list")
        return list.mapNotNull { availableMethods[it] }
    }

    fun getCurrentMethodList(): List<String> = getMethods().map { it.name }

    fun initialize() {
        // When the pre-init switch is off this does nothing; initFlippedIfNeeded also guards
        // against repeat calls.
        if (!TicketGuardSettings.enablePreinitFlipped()) return
        initFlippedIfNeeded("Pre init")
    }
    /**
     * 根据已分离的公钥、私钥结果尝试恢复完整的密钥对。
     *
     * 按顺序逐个尝试所有已配置的恢复方法，返回首个成功的结果。
     * 若所有方法均失败，则返回 [TeeRecoveryFinalResult.Failed]，携带所有方法的错误信息。
     *
     * @param alias 密钥别名
     * @param pubKeyResult 公钥获取结果
     * @param privKeyResult 私钥获取结果
     * @return [TeeRecoveryFinalResult] 恢复结果，包含成功时的公私钥或失败时的错误列表
     */
    fun tryRecoverTeeKeyPair(
        alias: String?,
        pubKeyResult: TGResult<out PublicKey>,
        privKeyResult: TGResult<out PrivateKey>
    ): TeeRecoveryFinalResult {
        // Timing starts before getMethods, so reading the settings is counted in the reported
        // duration.
        val startTime = SystemClock.elapsedRealtimeNanos()
        val methods = getMethods()
        var successfulResult: Pair<String, KeyPairRecoveryResult.Success>? = null
        // Index of the successful method in the methods list; it stays -1 on failure but is only
        // read on success.
        var verifyRequestIndex = -1
        val errors = mutableListOf<Pair<String, KeyPairRecoveryResult.Error>>()
        // Captures and mutates the enclosing vars; any Exception from a method becomes an Error
        // result so one broken method cannot abort the rest, though non-Exception throwables still
        // propagate.
        fun tryRecover(teeKeypairRecoveryMethod: TeeKeyPairRecoveryMethod, index: Int) {
            val result = try {
                teeKeypairRecoveryMethod.recoverKeyPair(
                    alias,
                    privKeyResult,
                    pubKeyResult
                )
            } catch (e: Exception) {
                KeyPairRecoveryResult.Error(e)
            }
            TGLog.i("TeeKeyRecovery", "tryRecover $teeKeypairRecoveryMethod result: $result")
            when (result) {
                is KeyPairRecoveryResult.Success -> {
                    successfulResult = teeKeypairRecoveryMethod.name to result
                    verifyRequestIndex = index
                }
                is KeyPairRecoveryResult.Error -> {
                    errors.add(teeKeypairRecoveryMethod.name to result)
                }
            }
        }
        TGLog.i("TeeKeyRecovery", "tryRecoverTeeKeyPair start, methods: ${methods.map { it.name }}")
        // The first success wins: with methods [A, B, C], where A errors and B succeeds, errors
        // holds A, the index is 1 and C never runs.
        for ((index, method) in methods.withIndex()) {
            tryRecover(method, index)
            // 找到成功结果后立即跳出循环
            if (successfulResult != null) {
                break
            }
        }
        val endTime = SystemClock.elapsedRealtimeNanos()
        // Copied to a local val because the captured var cannot be smart cast.
        val successful = successfulResult
        return if (successful != null) {
            val success = successful.second
            val methodName = successful.first
            // The verifier's outcome is not used here, so it never changes the returned result.
            if (isEnableVerify(methodName)) {
                ParallelKeyPairVerifier.verifyAndMonitor(
                    success.privKey,
                    success.pubKey,
                    methodName,
                    verifyRequestIndex,
                )
            }
            // A success still carries the errors of the methods that failed before it.
            TeeRecoveryFinalResult.Success(
                success.pubKey,
                success.privKey,
                methodName,
                success.isPubKeyFromLocalSp,
                success.phaseTimes,
                errors.map { it.first to it.second.error },
                endTime - startTime,
                methods.map { it.name }
            )
        } else {
            // Holds one error per configured method, or none when settings name no known method.
            TeeRecoveryFinalResult.Failed(
                errors.map { it.first to it.second.error },
                endTime - startTime,
                methods.map { it.name }
            )
        }
    }

    fun savePubKeyToSp(alias: String?, pubKey: PublicKey?) {
        // A null key writes nothing.
        if (pubKey == null) return
        val keyStr = Base64.encodeToString(pubKey.encoded, Base64.NO_WRAP)
        // Example: alias "k1" is stored under "tee_backup_key_k1"; when there is no application
        // context sp is null and nothing is saved.
        sp?.edit()?.putString("$KEY_TEE_BACKUP_PUB_KEY_PREFIX${alias ?: ""}", keyStr)?.apply()
    }

    /**
     * 直接委托给 [KeyStore2KeyPairReflectRecovery]。
     */
    fun recoverKeyStore2KeyPairViaReflect(
        keyStore: KeyStore,
        alias: String?,
        tryRecoverPubKeyFromStorage: Boolean = true
    ): KeyPairRecoveryResult = KeyStore2KeyPairReflectRecovery.recoverKeyStore2KeyPairViaReflect(
        keyStore, alias, tryRecoverPubKeyFromStorage
    )
}
