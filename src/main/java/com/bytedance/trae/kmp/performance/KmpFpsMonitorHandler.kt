/*
 * Platform hook; TraeFpsScene pairs each start with a stop for the same scene name.
 */
package com.bytedance.trae.kmp.performance

interface KmpFpsMonitorHandler {
    fun startFpsScene(scene: String)

    fun stopFpsScene(scene: String)
}
