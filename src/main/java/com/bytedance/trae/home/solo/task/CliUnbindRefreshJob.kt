/*
 * Reloads devices and then force-reloads tasks, with the same steps as CliStatusRefreshJob.
 */
package com.bytedance.trae.home.solo.task

internal class CliUnbindRefreshJob(
    private val viewModel: TaskViewModel,
) {
    fun run() {
        viewModel.loadDevices()
        viewModel.forceLoadTasks()
    }
}
