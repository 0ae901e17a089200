/*
 * Mutable record collecting the timed results of the alias check, key creation and key load, and
 * whether each store held the alias.
 */
package com.bytedance.android.sdk.bdticketguard.key

import com.bytedance.android.sdk.bdticketguard.TimedResult

data class GetKeyResult(
    var containsAliasResult: TimedResult? = null,
    var createKeyResult: TimedResult? = null,
    var loadKeyResult: TimedResult? = null,
    var keyStoreContainsAlias: Boolean? = null,
    var spContainsAlias: Boolean = false,
)
