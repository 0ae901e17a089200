/*
 * Creates a null-filled array with one slot for each flow it holds.
 */
package com.bytedance.trae.kmp.home.myspace.viewmodel

import kotlinx.coroutines.flow.Flow

internal class MySpaceCombineArrayFactory(
  private val flows: Array<Flow<*>>,
) : () -> Array<Any?> {
  override fun invoke(): Array<Any?> = arrayOfNulls(flows.size)
}
