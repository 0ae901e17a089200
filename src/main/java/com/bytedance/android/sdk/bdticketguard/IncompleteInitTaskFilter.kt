/*
 * Predicate that keeps a task only if it is in the given collection and the manager's init result
 * for it is anything but SUCCESS, so tasks outside the collection always fail it.
 */
package com.bytedance.android.sdk.bdticketguard

import com.bytedance.android.sdk.bdticketguard.init.InitTask
import com.bytedance.android.sdk.bdticketguard.init.InitTaskState

private class IncompleteInitTaskFilter(
    private val initTasks: Collection<InitTask>,
    private val manager: MainTicketGuardManager
) : (InitTask) -> Boolean {
    override fun invoke(task: InitTask): Boolean {
        return task in initTasks && manager.getInitResult(task) != InitTaskState.SUCCESS
    }
}
