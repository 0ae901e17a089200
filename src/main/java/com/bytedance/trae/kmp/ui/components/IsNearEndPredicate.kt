package com.bytedance.trae.kmp.ui.components

/**
 * Near-end predicate: true whenever a value is present.
 */
internal val isNearEndPredicate: suspend (Boolean?) -> Boolean = { it != null }
