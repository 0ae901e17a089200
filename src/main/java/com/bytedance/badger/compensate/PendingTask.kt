package com.bytedance.badger.compensate

import com.bytedance.badger.monitor.TriggerStage

/**
 * 待补发任务，记录触发信息
 */
internal data class PendingTask(
    val sceneId: Int,
    val triggerStage: TriggerStage, // 触发来源
    val triggerPath: String = "",
    val triggerLogid: String = "",
    val updateScene: String? = null,
    val createTime: Long = System.currentTimeMillis()
)
