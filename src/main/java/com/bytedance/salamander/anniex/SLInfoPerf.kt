/*
 * Holds mutable JSB call and callback timing values, each a nullable Long that starts at null,
 * except jsb_call.
 */
package com.bytedance.salamander.anniex

class SLInfoPerf {
    /**
     * A null here means the timing has not been assigned, so readers must handle null before doing
     * arithmetic.
     */
    var jsb_callback_call: Long? = null
    var jsb_callback_call_end: Long? = null
    var jsb_callback_call_start: Long? = null
    var jsb_callback_convert_params: Long? = null
    var jsb_callback_invoke: Long? = null
    var jsb_callback_thread_switch: Long? = null
    var jsb_callback_thread_switch_end: Long? = null
    var jsb_callback_thread_switch_start: Long? = null
    var jsb_func_call: Long? = null
    var jsb_func_call_end: Long? = null
    var jsb_func_call_start: Long? = null
    var jsb_func_convert_params: Long? = null
    var jsb_func_platform_method: Long? = null
    /**
     * This field is non-null, so an unassigned value shows as the -1L default rather than null.
     */
    var jsb_call: Long = -1L
}
