/*
 * Reads token headers by name and lets a header be destructured as (name, value).
 */
package com.bytedance.sdk.account.utils

import com.ss.android.token.TTTokenHeader

fun List<TTTokenHeader>.findFirst(name: String): String? {
    // The name match ignores case. The first matching header's value wins, and the result is null
    // when none matches.
    return this.firstOrNull { it.name.equals(name, true) }?.value
}

operator fun TTTokenHeader.component1(): String = name

operator fun TTTokenHeader.component2(): String = value
