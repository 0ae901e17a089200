/*
 * Deprecated callback interface whose onLoopEnd receives a playAgain flag.
 */
package com.bytedance.vcloud.uniplayer

@Deprecated("Deprecated. Will be removed in a future release.")
interface PlayLoopListener {
    fun onLoopEnd(playAgain: Boolean)
}
