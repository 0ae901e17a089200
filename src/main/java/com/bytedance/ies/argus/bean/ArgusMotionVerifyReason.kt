/*
 * Reasons for the motion check, which has one outcome, a matched scene, with code 1.
 */
package com.bytedance.ies.argus.bean

enum class ArgusMotionVerifyReason(override val code: Int, override val strValue: String) :
    IArgusVerifyReason {

    MATCH_SCENE(1, "match scene")

}
