/*
 * Answers the library's local display checks by passing both questions to PraiseDialogTrigger,
 * whose state the app config's onEvent updates.
 */
package com.bytedance.trae.praise

import com.bytedance.praisedialoglib.depend.IPraiseDialogLocalConditionConfig

/**
 * 好评弹窗本地触发条件实现
 */
class PraiseDialogLocalConditionImpl : IPraiseDialogLocalConditionConfig {

    override fun isMatchLocalCondition(): Boolean {
        return PraiseDialogTrigger.shouldShow()
    }

    override fun isCurDemo(): Boolean {
        return PraiseDialogTrigger.isIgnoreUgRule()
    }
}
