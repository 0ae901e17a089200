/*
 * Sends commands to a player through onCommand as their enum ordinals, then reads the playback
 * states it logs under the TTVideoPlayerImpl tag through ShadowLog.
 */
package com.zenlafen.animax.player

import com.zenlafen.animax.base.AnimaXCommand
import com.zenlafen.animax.util.AnimaX
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class TTVideoPlayerImplTest {

    @Test
    fun hideAndShowResumeOnlyAVideoThatHidingPaused() {
        AnimaX.inst().setAppContextIfUnset(RuntimeEnvironment.getApplication())
        val player = TTVideoPlayerImpl(1, VideoPlayerConfig())
        listOf(
            AnimaXCommand.PLAY, AnimaXCommand.ON_HIDE, AnimaXCommand.ON_SHOW,
            AnimaXCommand.PAUSE, AnimaXCommand.ON_HIDE, AnimaXCommand.ON_SHOW,
        ).forEach { player.onCommand(it.ordinal) }

        val states = ShadowLog.getLogsForTag("TTVideoPlayerImpl").map { it.msg }
        // Six commands give four state changes. PLAY, then the hide and show after it, each change
        // state, and PAUSE changes it once more. The hide and show after the pause log nothing, so
        // a video paused by the user stays paused.
        assertEquals(
            listOf("onPlaybackStateChanged: 1", "onPlaybackStateChanged: 2", "onPlaybackStateChanged: 1", "onPlaybackStateChanged: 2"),
            states
        )
    }
}
