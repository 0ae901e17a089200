/*
 * Decides which single FPS scene is monitored: among owners with an active scene, the most
 * recently activated one wins, and none runs while the host is inactive. Every change goes through
 * reconcile, which stops the old scene before starting the new one and skips both calls when the
 * scene is unchanged.
 */
package com.bytedance.trae.kmp.home.automation

import com.bytedance.trae.kmp.performance.KmpFpsMonitor

class AutomationFpsSceneController(
    private val startScene: (String) -> Unit = KmpFpsMonitor::start,
    private val stopScene: (String) -> Unit = KmpFpsMonitor::stop,
) {
    private val owners = linkedMapOf<String, String>()
    private var hostActive = true
    private var activeScene: String? = null

    fun activate(
        owner: String,
        scene: String,
    ) {
        // Removing first moves a re-activating owner to the end of the insertion order, making its
        // scene the newest.
        owners.remove(owner)
        owners[owner] = scene
        reconcile()
    }

    fun deactivate(owner: String) {
        owners.remove(owner)
        reconcile()
    }

    fun setHostActive(active: Boolean) {
        hostActive = active
        reconcile()
    }

    private fun reconcile() {
        val nextScene = owners.values.lastOrNull()?.takeIf { hostActive }
        if (nextScene == activeScene) {
            return
        }
        activeScene?.let(stopScene)
        activeScene = nextScene
        nextScene?.let(startScene)
    }
}
