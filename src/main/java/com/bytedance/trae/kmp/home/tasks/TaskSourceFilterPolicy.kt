/*
 * Stateless correction step that checks a source filter against the CLI catalog held in the domain
 * state.
 */
package com.bytedance.trae.kmp.home.tasks

/**
 * 类型安全的来源值域校正：只有权威设备目录才能裁决设备目标是否存在。
 * 目录中不存在的设备回退为 All，其余筛选原样保留。
 */
internal object TaskSourceFilterPolicy {
    fun reconcile(
        filter: TaskSourceFilter,
        state: TaskDomainState,
    ): TaskSourceFilter {
        // Only an Authoritative catalog can reject a device; under any other catalog status an
        // unknown cliId is kept unchanged.
        val invalidDevice = filter is TaskSourceFilter.Device &&
            state.cliCatalogStatus == TaskCliCatalogStatus.Authoritative &&
            filter.cliId !in state.clis
        return if (invalidDevice) TaskSourceFilter.All else filter
    }
}
