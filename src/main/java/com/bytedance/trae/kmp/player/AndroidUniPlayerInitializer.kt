package com.bytedance.trae.kmp.player

import android.content.Context

/**
 * Sets up the video player engine at start. The player engine is not part of this build (its
 * preview screen stays out), so there is nothing to set up yet.
 */
object AndroidUniPlayerInitializer {
    fun initialize(context: Context) {
    }
}
