/*
 * Forwards scene start and stop calls to an optional handler.
 */
package com.bytedance.trae.kmp.performance

/** Measures frame rate per named scene through the host's handler; nothing is measured until then. */
object KmpFpsMonitor {
    /**
     * Null until configure. Calls made before then are dropped, not queued, so a scene started
     * early is never measured.
     */
    private var handler: KmpFpsMonitorHandler? = null

    fun configure(handler: KmpFpsMonitorHandler) {
        this.handler = handler
    }

    fun start(scene: String) {
        handler?.startFpsScene(scene)
    }

    fun stop(scene: String) {
        handler?.stopFpsScene(scene)
    }
}
