/*
 * Records a newly registered CLI's id and type in the shared CliListRepository instance, then
 * reloads the device list and force-reloads tasks.
 */
package com.bytedance.trae.home.solo.task

import com.bytedance.trae.conversation.CliListRepository
import com.bytedance.trae.im.service.IMService

internal class CliRegisterRefreshJob(
    private val payload: IMService.CliRegisterPayload,
    private val viewModel: TaskViewModel,
) {
    fun run() {
        CliListRepository.getInstance().saveCliId(payload.cliId, payload.cliType)
        viewModel.loadDevices()
        viewModel.forceLoadTasks()
    }
}
