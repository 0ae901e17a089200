package com.bytedance.android.sdk.bdticketguard.data

import java.security.PrivateKey
import java.security.PublicKey

/**
 * 密钥恢复的最终结果
 */
sealed class TeeRecoveryFinalResult {
    /**
     * 恢复成功
     * @param pubKey 公钥
     * @param privKey 私钥
     * @param keySource 密钥来源
     * @param isPubKeyFromLocalSp 公钥是否来自本地sp
     * @param phaseTimes 各阶段耗时
     * @param failedMethods 失败的各路径：@see [enabledMethods]
     * @param durationNs 恢复耗时
     * @param enabledMethods 有效的各路径
     */
    class Success(
        val pubKey: PublicKey,
        val privKey: PrivateKey,
        val keySource: String,
        val isPubKeyFromLocalSp: Boolean,
        override val phaseTimes: String? = null,
        override val failedMethods: List<Pair<String, Throwable>>,
        override val durationNs: Long,
        override val enabledMethods: List<String>,
    ) : TeeRecoveryFinalResult()

    /**
     * 恢复失败
     * @param failedMethods 失败的各路径：@see [enabledMethods]
     * @param durationNs 最终失败结果返回时长
     * @param enabledMethods 有效的各路径
     * @param phaseTimes 各阶段耗时
     */
    class Failed(
        override val failedMethods: List<Pair<String, Throwable>>,
        override val durationNs: Long,
        override val enabledMethods: List<String>,
        override val phaseTimes: String? = null,
    ) : TeeRecoveryFinalResult()

    /**
     * Open with a null default so subclasses can override it; both subclasses do and also default
     * to null, so callers must handle a missing breakdown.
     */
    open val phaseTimes: String? = null
    /**
     * Both outcomes carry these three fields, so a Success can still list paths that failed before
     * the key was recovered.
     */
    abstract val failedMethods: List<Pair<String, Throwable>>
    abstract val durationNs: Long
    abstract val enabledMethods: List<String>
}
