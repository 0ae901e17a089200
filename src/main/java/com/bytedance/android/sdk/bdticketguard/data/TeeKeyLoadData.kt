/*
 * Records the outcome of loading a key pair in mutable fields, each with a default, so values can
 * be set one at a time.
 */
package com.bytedance.android.sdk.bdticketguard.data

import com.bytedance.android.sdk.bdticketguard.TimedResult

/**
 * Defaults start empty: source "none" with index -1, empty lists, zero duration, and a null
 * recovery flag that stays distinct from false.
 */
class TeeKeyLoadData(
    var isLoadSeparated: Boolean = false,
    var loadStage: String = "",
    var pubKeyResult: Boolean = false,
    var privKeyResult: Boolean = false,
    var loadPrivateKeySystemResult: TimedResult? = null,
    var loadPublicKeySystemResult: TimedResult? = null,
    var keyPairRecoveryEnabledMethods: List<String> = emptyList(),
    var keyPairSource: String = "none",
    var keyPairSourceIndex: Int = -1,
    var fixKeyPairDurationNs: Long = 0,
    var failedKeyRecoveryMethods: List<Pair<String, Throwable>> = emptyList(),
    var recoveredWithSpPublicKey: Boolean? = null,
    var recoveryPhaseTimes: String = ""
)
