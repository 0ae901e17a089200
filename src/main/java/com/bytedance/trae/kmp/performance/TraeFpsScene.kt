package com.bytedance.trae.kmp.performance

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect

/** Measures the frame rate of [scene] while this composable is in the composition. */
@Composable
fun TraeFpsScene(scene: String) {
    // Keyed on scene, so a new scene name stops the old scene before starting the new one.
    DisposableEffect(scene) {
        KmpFpsMonitor.start(scene)
        onDispose { KmpFpsMonitor.stop(scene) }
    }
}
