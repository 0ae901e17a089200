/*
 * Adds key lookup to lists of string pairs: the first pair whose key matches supplies its value,
 * or null if none matches; the index operator compares keys case-sensitively.
 */
@file:JvmName("IBadgerNetRequestKt")

package com.bytedance.badger.network

/**
 * 满足匹配条件的列表的首个元素
 *
 * - ignoreCase:默认不忽略大小写
 */
fun List<Pair<String, String>>.getFirst(key: String, ignoreCase: Boolean = false): String? {
  return this.firstOrNull { it.first.equals(key, ignoreCase = ignoreCase) }?.second
}

/** @see [getFirst] */
operator fun List<Pair<String, String>>.get(key: String): String? {
  return this.getFirst(key)
}
