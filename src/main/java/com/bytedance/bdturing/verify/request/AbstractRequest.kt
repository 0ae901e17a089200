package com.bytedance.bdturing.verify.request

/**
 * One verification to show: its type, the page that runs it and how the screen presents it.
 */
abstract class AbstractRequest(
    val type: Int,
    val url: String,
    val loading: Boolean = true,
    val fullscreen: Boolean = false,
    /** How many touches the screen records for the risk report. */
    val eventLimits: Int = 100,
)
