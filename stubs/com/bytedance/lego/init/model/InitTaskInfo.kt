// Stand-in for the lego init SDK's index entry (com.bytedance.lego.init.model): one task or stage
// marker of TaskCollectorManager's index. The index lists edges both ways: dependencies holds what
// must run before this entry (the same names as succ), prereq what runs after it.
package com.bytedance.lego.init.model

class InitTaskInfo(
    val taskId: String,
    val mustRunInMainThread: Boolean,
    val isDelayed: Boolean,
    val priority: Float,
    val processes: List<String>,
    val prereq: List<String>,
    val succ: List<String>,
    val dependencies: List<String>,
    val className: String,
    val task: IInitTask?,
    val period: InitPeriod,
) {
    /** A stage marker: carries no task. */
    constructor(
        taskId: String,
        mustRunInMainThread: Boolean,
        isDelayed: Boolean,
        priority: Float,
        processes: List<String>,
        prereq: List<String>,
        succ: List<String>,
        dependencies: List<String>,
        className: String,
        period: InitPeriod,
    ) : this(taskId, mustRunInMainThread, isDelayed, priority, processes, prereq, succ, dependencies, className, null, period)
}
