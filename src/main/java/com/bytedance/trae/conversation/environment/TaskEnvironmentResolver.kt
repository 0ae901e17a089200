/*
 * Works out where a task should run. A cloud preference goes straight to the resolution policy. A
 * desktop preference refreshes discoverable devices first, and for code-mode IDE targets it also
 * fetches that device's projects so the policy can check the workspace. Both data sources are
 * injectable suspend lambdas whose defaults call the CLI repository and the project API.
 */
package com.bytedance.trae.conversation.environment

import com.bytedance.trae.conversation.CliListRepository
import com.bytedance.trae.conversation.DeviceDiscoveryRefreshResult
import com.bytedance.trae.conversation.network.IGetProjectApi
import com.bytedance.trae.conversation.widget.ChatMode
import com.bytedance.trae.im.service.CliType
import com.bytedance.trae.network.response.HttpDataResult
import kotlinx.coroutines.async
import kotlinx.coroutines.supervisorScope

internal class TaskEnvironmentResolver(
    private val deviceDiscovery: suspend () -> DeviceDiscoveryRefreshResult = {
        CliListRepository.getInstance().refreshDiscoverableDevices()
    },
    private val ideProjects: suspend (deviceId: String) -> IdeProjectsResult = { deviceId ->
        when (val result = IGetProjectApi.listProjectsRawCall(mapOf("cli_id" to deviceId))) {
            is HttpDataResult.Success -> {
                // A transport success is not enough: if the business response fails, the result is
                // marked not loaded and has no projects.
                if (result.bizResp.isSuccess) {
                    val projects = result.bizResp.data?.projects.orEmpty()
                    IdeProjectsResult(projects = projects, isSuccess = true)
                } else {
                    IdeProjectsResult(emptyList(), isSuccess = false)
                }
            }

            else -> IdeProjectsResult(emptyList(), isSuccess = false)
        }
    },
) {
    // supervisorScope stops a failing prefetch child from cancelling this scope on its own; its
    // exception still surfaces at await.
    suspend fun resolve(seed: TaskEnvironmentSeed): TaskEnvironmentResolution = supervisorScope {
        if (seed.preferredLocation is TaskLocationPreference.Cloud) {
            return@supervisorScope TaskEnvironmentResolutionPolicy.resolveLocation(
                seed = seed,
                devices = emptyList(),
                discoverySucceeded = true,
            )
        }

        // Assumes any non-Cloud preference is Desktop. The target is kept only for an IDE device
        // in code mode.
        val targetIdeDevice =
            (seed.preferredLocation as TaskLocationPreference.Desktop).takeIf {
                seed.mode == ChatMode.CODE && it.cliType == CliType.IDE
            }
        // Load IDE projects in parallel with device discovery
        val projectsDeferred = targetIdeDevice?.let { preference -> async { ideProjects(preference.deviceId) } }
        // Discovery runs while the prefetch started above is still in flight.
        val deviceRefresh = deviceDiscovery()
        val localResolution = TaskEnvironmentResolutionPolicy.resolveLocation(
            seed = seed,
            devices = deviceRefresh.devices,
            discoverySucceeded = deviceRefresh.isSuccess,
        )
        // The prefetched projects are wasted unless the policy asks for workspace validation.
        if (localResolution !is TaskEnvironmentResolution.ValidateIdeWorkspace) {
            projectsDeferred?.cancel()
            return@supervisorScope localResolution
        }

        // With no prefetch, projects are loaded now for the device the policy chose.
        val projectsResult = projectsDeferred?.await() ?: ideProjects(localResolution.device.id)
        TaskEnvironmentResolutionPolicy.resolveIdeWorkspace(
            validation = localResolution,
            projects = projectsResult.projects,
            projectsLoaded = projectsResult.isSuccess,
        )
    }
}
