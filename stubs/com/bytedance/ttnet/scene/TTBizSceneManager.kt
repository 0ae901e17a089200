// Stand-in for the maker's network SDK business-scene manager: the scenes (such as a token beat) now entered; requests held
// for a scene wait until it is left.
package com.bytedance.ttnet.scene

class TTBizSceneManager private constructor() {
    private val scenes = HashSet<String>()
    private val lock = Object()

    fun enterScene(sceneName: String) = synchronized(lock) { scenes += sceneName }

    fun leaveScene(sceneName: String) = synchronized(lock) {
        scenes -= sceneName
        lock.notifyAll()
    }

    /** Waits until no scene is entered or [timeoutMs] passed; whether the scenes were left. */
    fun awaitNoScene(timeoutMs: Long): Boolean = synchronized(lock) {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (scenes.isNotEmpty()) {
            val left = deadline - System.currentTimeMillis()
            if (left <= 0) return false
            lock.wait(left)
        }
        true
    }

    companion object {
        private val INSTANCE = TTBizSceneManager()

        @JvmStatic
        fun getInstance(): TTBizSceneManager = INSTANCE
    }
}
