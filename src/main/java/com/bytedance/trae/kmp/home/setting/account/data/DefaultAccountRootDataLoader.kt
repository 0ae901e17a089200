package com.bytedance.trae.kmp.home.setting.account.data

/**
 * Null and whitespace-only input both become ""; "  ab " becomes "ab".
 */
internal fun String?.normalized(): String = this?.trim().orEmpty()
