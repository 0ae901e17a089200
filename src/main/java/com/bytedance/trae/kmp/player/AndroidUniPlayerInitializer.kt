/*
 * Prepares the video player engine at app start by loading its native library through a shared
 * gate.
 */
package com.bytedance.trae.kmp.player

import android.content.Context
import com.bytedance.vcloud.uniplayer.OnceGate
import com.bytedance.vcloud.uniplayer.loadLibrary

/**
 * Sets up the video player engine at start: its library is loaded once, before a video preview
 * builds an engine.
 */
object AndroidUniPlayerInitializer {
    /**
     * One gate for the whole process, so every initialize call goes through the same OnceGate.
     */
    private val gate = OnceGate()

    fun initialize(context: Context) {
        // context is not passed on; only loadLibrary is handed to the gate.
        gate.load(::loadLibrary)
    }
}
