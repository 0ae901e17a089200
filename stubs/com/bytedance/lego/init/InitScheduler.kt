// Stand-in for the lego init SDK's scheduler (com.bytedance.lego.init): runs the tasks of
// TaskCollectorManager's index, one period at a time, on the calling thread. Within a period a task
// runs after the tasks it depends on (higher priority first among those ready); a dependency in an
// earlier period has run already. Period-less (NONE) tasks run at the end of the first period
// after which all their dependencies have run. Each task runs at most once per process (per
// Application instance).
package com.bytedance.lego.init

import android.app.Application
import android.content.Context
import com.bytedance.lego.init.model.InitPeriod
import com.bytedance.lego.init.model.InitTaskInfo

object InitScheduler {

    private var application: Context? = null
    private val done = LinkedHashSet<String>()
    private val passed = LinkedHashSet<InitPeriod>()

    /** Task ids in the order they ran for the application of [context]. */
    @Synchronized
    fun finishedTasks(context: Context): List<String> = if (owns(context)) done.toList() else emptyList()

    /** Periods reached so far for the application of [context], in order. */
    @Synchronized
    fun passedPeriods(context: Context): List<InitPeriod> = if (owns(context)) passed.toList() else emptyList()

    /** [context] is the Application itself while it attaches its base context. */
    @Synchronized
    fun runPeriod(context: Context, period: InitPeriod) {
        if (!owns(context)) {
            application = context as? Application ?: context.applicationContext
            done.clear()
            passed.clear()
        }
        passed.add(period)
        val process = processName(context)
        val main = process == context.packageName
        val index = TaskCollectorManager.getInitTaskIndexs()
        val entries = index.values.filter { it.task != null && it.taskId !in done && runsIn(it, process, main) }
        runInOrder(entries.filter { it.period == period }, index)
        // Period-less tasks whose dependencies have all run by now.
        runInOrder(entries.filter { it.period == InitPeriod.NONE && dependenciesRan(it, index) }, index)
    }

    private fun owns(context: Context): Boolean =
        application != null && application === (context as? Application ?: context.applicationContext)

    private fun runInOrder(tasks: List<InitTaskInfo>, index: Map<String, InitTaskInfo>) {
        val pending = tasks.sortedByDescending { it.priority }.toMutableList()
        val ids = pending.mapTo(HashSet()) { it.taskId }
        while (pending.isNotEmpty()) {
            val next = pending.firstOrNull { info -> info.dependencies.none { it in ids && it !in done } }
                ?: error("launch tasks depend on each other in a cycle: ${pending.map { it.taskId }}")
            pending.remove(next)
            next.task!!.run()
            done.add(next.taskId)
        }
    }

    private fun dependenciesRan(info: InitTaskInfo, index: Map<String, InitTaskInfo>): Boolean =
        info.dependencies.all { dep -> index[dep]?.task == null || dep in done }

    private fun runsIn(info: InitTaskInfo, process: String, main: Boolean): Boolean =
        info.processes.any {
            when (it) {
                "all" -> true
                "main" -> main
                "nonmain" -> !main
                else -> process.endsWith(it)
            }
        }

    private fun processName(context: Context): String =
        Application.getProcessName() ?: context.packageName
}
