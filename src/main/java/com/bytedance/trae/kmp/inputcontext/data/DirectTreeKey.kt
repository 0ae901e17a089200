/*
 * Pairs a git repository with a ref; the data class supplies value equality and hashing.
 */
package com.bytedance.trae.kmp.inputcontext.data

internal data class DirectTreeKey(
  val gitRepo: String,
  val gitRef: String,
)
