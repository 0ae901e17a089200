/*
 * Ignores the emitted Boolean and calls loadTasks on every emission, whether true or false.
 */
package com.bytedance.trae.home.solo.task

import kotlinx.coroutines.flow.FlowCollector

internal class NetworkStateCollector(
    private val viewModel: TaskViewModel,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        viewModel.loadTasks()
    }
}
