/*
 * Exposes the combined UI state as a cold Flow, where each collect runs combineTransform over the
 * held flows and hands every latest-values array to emitCombinedState.
 */
package com.bytedance.trae.kmp.home.myspace.viewmodel

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combineTransform

internal class MySpaceCombinedFlow(
  private val flows: Array<Flow<*>>,
  private val model: MySpaceViewModel,
) : Flow<MySpaceUiState> {
  override suspend fun collect(collector: FlowCollector<MySpaceUiState>) {
    combineTransform<Any?, MySpaceUiState>(*flows) { values ->
      emitCombinedState(values, model)
    }.collect(collector)
  }
}
