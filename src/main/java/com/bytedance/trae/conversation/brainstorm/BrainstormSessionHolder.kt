/*
 * Holds at most one BMVoiceChatSessionManager and exposes its state as a flow for screens.
 * startOrRestore creates and starts a session only when none is held, and marks ACTIVE. minimize
 * marks MINIMIZED. Ending, either through end or when the session reaches ENDED or FAILED, drops
 * the manager and marks TERMINATED.
 */
package com.bytedance.trae.conversation.brainstorm

import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Keeps the one voice chat alive while its screen is closed (minimized), so it can be restored;
 * its state tells the conversation screen whether to show the minimized voice bar.
 */
internal object BrainstormSessionHolder {
    enum class HolderState { IDLE, ACTIVE, MINIMIZED, TERMINATED }

    private val _state = MutableStateFlow(HolderState.IDLE)
    val state: StateFlow<HolderState> = _state.asStateFlow()

    var manager: BMVoiceChatSessionManager? = null
        private set

    /** The running session, shown again; a new one is started when none runs. */
    fun startOrRestore(context: Context): BMVoiceChatSessionManager {
        // The application context is kept because the session outlives the activity that created
        // it.
        val current = manager ?: BMVoiceChatSessionManager(context.applicationContext) { status ->
            if (status == BMVoiceChatSessionManager.Status.ENDED || status == BMVoiceChatSessionManager.Status.FAILED) terminate()
        }.also {
            // The manager is stored before start, so status callbacks raised by start already find
            // it held.
            manager = it
            it.start()
        }
        if (manager != null) _state.value = HolderState.ACTIVE
        return current
    }

    fun minimize() {
        if (manager != null) _state.value = HolderState.MINIMIZED
    }

    fun end() {
        manager?.end()
        // terminate also runs from the status callback when end reports ENDED; its null check
        // makes the second call do nothing.
        terminate()
    }

    private fun terminate() {
        if (manager == null) return
        manager = null
        _state.value = HolderState.TERMINATED
    }
}
