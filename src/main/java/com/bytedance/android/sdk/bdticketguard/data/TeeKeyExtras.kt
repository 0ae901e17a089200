/*
 * Flattens TEE key diagnostics into a caller-supplied JSONObject for reporting. Callers fill in
 * the mutable TeeKeyExtras holder as key generation, loading and alias checks happen.
 * putTeeKeyExtras then writes its flags as tri-state ints and each timed result as an error
 * summary, a result code and a timestamp. It hands generation and load data to the two private
 * helpers. Nothing is written when the extras are null, and put overwrites any existing keys with
 * the same names.
 */
package com.bytedance.android.sdk.bdticketguard.data

import com.bytedance.android.sdk.bdticketguard.TimedResult
import com.bytedance.android.sdk.bdticketguard.summarize
import org.json.JSONException
import org.json.JSONObject

/**
 * All fields are var with null or false defaults so they can be set one at a time; null Boolean
 * fields are reported as VALUE_UNKNOWN rather than left out.
 */
class TeeKeyExtras(
    var keyGenData: TeeKeyGenData? = null,
    var keyLoadData: TeeKeyLoadData? = null,
    var isLoadedWithNewProc: Boolean = false,
    var spContainsAlias: Boolean? = null,
    var keyStoreContainsAlias: Boolean? = null,
    var containsAliasResult: TimedResult? = null,
    var genKeyPairResult: TimedResult? = null
)

/**
 * Tri-state encoding for nullable Booleans: -1 for null, 0 for false, 1 for true.
 */
const val VALUE_UNKNOWN = -1

const val VALUE_FALSE = 0

const val VALUE_TRUE = 1

@Throws(JSONException::class)
fun putTeeKeyExtras(jsonObject: JSONObject, teeKeyExtras: TeeKeyExtras?) {

    // Also applied to the non-null isLoadedWithNewProc, which therefore only ever yields 0 or 1;
    // for example, spContainsAlias = null yields -1.
    fun Boolean?.toIntResult(): Int = when (this) {
        true -> VALUE_TRUE
        false -> VALUE_FALSE
        else -> VALUE_UNKNOWN
    }

    // A null keyGenData or keyLoadData inside the extras only skips that helper's keys; the alias
    // and key-pair result keys are still written.
    teeKeyExtras?.let {
        putTeeKeyGenData(jsonObject, it.keyGenData)
        putTeeKeyLoadData(jsonObject, it.keyLoadData)
        jsonObject.put("tee_is_loaded_with_new_proc", it.isLoadedWithNewProc.toIntResult())
        jsonObject.put("tee_sp_contains_alias", it.spContainsAlias.toIntResult())
        jsonObject.put("tee_key_store_contains_alias", it.keyStoreContainsAlias.toIntResult())

        val containsAliasResult = it.containsAliasResult
        // A missing result and a result without a throwable both give an empty string, so this key
        // is present whenever the extras are.
        jsonObject.put(
            "tee_contains_alias_error",
            containsAliasResult?.throwable?.summarize() ?: ""
        )
        // Operation results: success -> 0, failure -> -1, missing -> -2
        jsonObject.put("tee_contains_alias_result", when (containsAliasResult?.isSuccess()) {
            true -> 0
            false -> -1
            null -> -2
        })
        // When no result was recorded, the timestamp is written as 0L alongside result code -2.
        jsonObject.put("tee_contains_alias_timestamp", containsAliasResult?.timestamp ?: 0L)

        val genKeyPairResult = it.genKeyPairResult
        jsonObject.put("tee_gen_key_pair_error", genKeyPairResult?.throwable?.summarize() ?: "")
        jsonObject.put("tee_gen_key_pair_result", when (genKeyPairResult?.isSuccess()) {
            true -> 0
            false -> -1
            null -> -2
        })
        jsonObject.put("tee_gen_key_pair_timestamp", genKeyPairResult?.timestamp ?: 0L)
    }
}

/**
 * Writes the four generation flags as JSON booleans, unlike the int-coded flags elsewhere; null
 * data writes nothing.
 */
private fun putTeeKeyGenData(jsonObject: JSONObject, keyGenData: TeeKeyGenData?) {
    keyGenData?.let {
        with(jsonObject) {
            put("tee_gen_with_cert", it.genWithCert)
            put("tee_gen_with_p256", it.genWithP256)
            put("tee_gen_with_sp", it.genWithSp)
            put("tee_gen_with_notrequire_auth", it.genWithNotRequireAuth)
        }
    }
}

private fun putTeeKeyLoadData(jsonObject: JSONObject, keyLoadData: TeeKeyLoadData?) {
    keyLoadData?.let {
        with(jsonObject) {
            put("tee_is_load_separated", if (it.isLoadSeparated) 1 else 0)
            put("tee_load_stage", it.loadStage)
            // The same keyPairSource value is written under two keys, tee_pubkey_source and
            // tee_key_source.
            put("tee_pubkey_source", it.keyPairSource)
            put("tee_key_source", it.keyPairSource)
            put("tee_key_source_index", it.keyPairSourceIndex)
            put("tee_key_fix_duration_ns", it.fixKeyPairDurationNs)

            // 记录所有失败的方式, 同时记录错误
            for ((method, throwable) in it.failedKeyRecoveryMethods) {
                // The key is built from the method string, so two failures with the same method
                // keep only the later throwable; for example, method "x" gives
                // tee_key_recovery_error_x.
                put(
                    "tee_key_recovery_error_$method",
                    when (throwable) {
                        is RecoverConditionNotMetException -> "Condition not met: ${throwable.message}"
                        else -> throwable.summarize()
                    }
                )
            }

            // 记录所有失败的方式与尝试修复的方式
            put(
                "tee_failed_key_recovery_methods",
                it.failedKeyRecoveryMethods.joinToString(",") { p -> p.first }
            )
            // An empty collection yields an empty string, so the key is still written.
            put("tee_key_pair_recovery_enabled_methods",
                it.keyPairRecoveryEnabledMethods.joinToString(",")
            )

            // 此部分只在失败时使用
            val pubKeyErrorSummary = if (it.pubKeyResult) {
                null
            } else {
                it.loadPublicKeySystemResult?.throwable?.summarize()
            }
            // When pubKeyResult is true the error is blanked even if a throwable was recorded;
            // tee_system_load_pub_error below always carries it.
            put("tee_pub_load_error", pubKeyErrorSummary ?: "")
            put("tee_pub_load_timestamp", it.loadPublicKeySystemResult?.timestamp ?: 0L)

            // Unlike the public-key error, this one is not gated by any success flag.
            put("tee_priv_load_error", it.loadPrivateKeySystemResult?.throwable?.summarize() ?: "")
            put("tee_priv_load_timestamp", it.loadPrivateKeySystemResult?.timestamp ?: 0L)

            // 无论 separated 为何值，保证各个单独操作的错误值都记录上
            put(
                "tee_system_load_pub_error",
                it.loadPublicKeySystemResult?.throwable?.summarize() ?: ""
            )
            put(
                "tee_system_load_priv_error",
                it.loadPrivateKeySystemResult?.throwable?.summarize() ?: ""
            )
            // Operation results: success -> 0, failure -> -1, missing -> -2
            put(
                "tee_system_load_pub_result",
                when (it.loadPublicKeySystemResult?.isSuccess()) {
                    true -> 0
                    false -> -1
                    null -> -2
                }
            )
            put(
                "tee_system_load_priv_result",
                when (it.loadPrivateKeySystemResult?.isSuccess()) {
                    true -> 0
                    false -> -1
                    null -> -2
                }
            )
            // Same -1/0/1 mapping as toIntResult, written inline for the nullable
            // recoveredWithSpPublicKey.
            put("tee_recovered_with_sp_pubkey", when (it.recoveredWithSpPublicKey) {
                false -> VALUE_FALSE
                true -> VALUE_TRUE
                else -> VALUE_UNKNOWN })
            // org.json's put removes a name whose value is null, so a null here would drop the key
            // rather than store null.
            put("recovery_phase_times", it.recoveryPhaseTimes)
        }
    }
}
