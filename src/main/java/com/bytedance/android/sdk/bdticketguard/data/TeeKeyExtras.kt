package com.bytedance.android.sdk.bdticketguard.data

import com.bytedance.android.sdk.bdticketguard.TimedResult

/**
 * Plain class with mutable fields, not a data class, so equality is by identity.
 */
internal class TeeKeyExtras(
    var keyGenData: TeeKeyGenData? = null,
    var keyLoadData: TeeKeyLoadData? = null,
    var isLoadedWithNewProc: Boolean = false,
    var spContainsAlias: Boolean? = null,
    var keyStoreContainsAlias: Boolean? = null,
    var containsAliasResult: TimedResult? = null,
    var genKeyPairResult: TimedResult? = null
)
