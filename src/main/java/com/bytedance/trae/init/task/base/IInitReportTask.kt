/*
 * Gives each launch task a run that reports a start milestone, calls runInternal, then reports an
 * end milestone.
 */
package com.bytedance.trae.init.task.base

import com.bytedance.lego.init.model.IInitTask
import com.bytedance.trae.common.apphost.lifecycle.AppLaunchStateNotifier

/**
 * A launch task that reports its start and end as launch milestones, named by its scene and class.
 */
interface IInitReportTask : IInitTask {
    val scene: String

    fun runInternal()

    override fun run() {
        // For InitAppLog, with scene "Infra", the name is "Infra:InitAppLog".
        val name = "$scene:${javaClass.simpleName}"
        AppLaunchStateNotifier.notifyMilestone(name, true)
        runInternal()
        AppLaunchStateNotifier.notifyMilestone(name, false)
    }
}
