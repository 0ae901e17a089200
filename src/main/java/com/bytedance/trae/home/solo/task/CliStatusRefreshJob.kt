/*
 * Reloads the device list, then force-reloads tasks, in that order.
 */
package com.bytedance.trae.home.solo.task

internal class CliStatusRefreshJob(
    private val viewModel: TaskViewModel,
) {
    fun run() {
        viewModel.loadDevices()
        viewModel.forceLoadTasks()
    }
}
