/*
 * Connects the view model's state and effect streams to the fragment's rendering and effect
 * handling.
 */
package com.bytedance.trae.login.fragment

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class MainlandLoginUiCollector(
    private val fragment: MainlandLoginFragment,
) {

    suspend fun collectUi(scope: CoroutineScope) {
        // Each stream gets its own coroutine because collect suspends until its flow ends, so
        // sequential collects would starve the second stream.
        scope.launch {
            fragment.viewModel.state.collect { state ->
                fragment.renderState(state)
            }
        }
        scope.launch {
            fragment.viewModel.effects.collect { effect ->
                fragment.handleEffect(effect)
            }
        }
    }
}
