/*
 * Passes each emitted Cli list unchanged to the view model's applyDevices, with no filtering.
 */
package com.bytedance.trae.home.solo.task

import com.bytedance.trae.im.service.Cli
import kotlinx.coroutines.flow.FlowCollector

internal class CliCacheCollector(
    private val viewModel: TaskViewModel,
) : FlowCollector<List<Cli>> {
    override suspend fun emit(value: List<Cli>) {
        viewModel.applyDevices(value)
    }
}
