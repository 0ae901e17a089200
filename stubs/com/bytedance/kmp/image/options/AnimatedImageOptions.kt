// Stand-in for the maker's shared-code image SDK (KImage): playback of an animated image. No animation
// decoder is rebuilt: the controller keeps the loop count and the play state it is given.
package com.bytedance.kmp.image.options

class AnimatedImageOptions private constructor() {
    internal var onControllerReady: ((Controller) -> Unit)? = null
        private set

    fun onControllerReady(block: (Controller) -> Unit): AnimatedImageOptions = apply { onControllerReady = block }

    class Controller {
        var repeatCount: Int = 0
        var isRunning: Boolean = false
            private set

        fun start() {
            isRunning = true
        }
    }

    companion object {
        fun newInstance(): AnimatedImageOptions = AnimatedImageOptions()
    }
}
