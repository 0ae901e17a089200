/*
 * Stage categories for mobStage; every constant sets report to true.
 */
package com.bytedance.sdk.open.aweme.lynx_auth.metric

//阶段 上报到对应的TT事件节点值
enum class StageType(val report: Boolean) {
    TOTAL(true),
    Net(true),
    UI(true),
    Normal(true)
}
