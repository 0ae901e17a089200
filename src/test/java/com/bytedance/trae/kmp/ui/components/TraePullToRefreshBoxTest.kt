/*
 * Drives TraePullToRefreshBox inside a page fragment with synthetic touch drags. Pulling past the
 * threshold must call onRefresh once. Because the caller never sets isRefreshing, a second pull
 * made after the indicator's minimum visible time must refresh again. Robolectric's Choreographer
 * is paused so Compose frames come only as the looper clock advances in 16 ms steps. Each test
 * ends by destroying the activity and idling, so no Compose frame stays pending for later tests in
 * the process.
 */
package com.bytedance.trae.kmp.ui.components

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.fragment.app.FragmentActivity
import com.bytedance.trae.kmp.artifacts.html.frameComposeOnThisTestsChoreographer
import com.bytedance.trae.kmp.ui.container.TraeComposePageFragment
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer

@RunWith(RobolectricTestRunner::class)
class TraePullToRefreshBoxTest {
    /**
     * The page counts refreshes and always passes isRefreshing = false, so the count alone shows
     * how many pulls were taken as refreshes.
     */
    class ListPage : TraeComposePageFragment() {
        override val titleResId = com.bytedance.trae.R.string.app_name
        var refreshes = 0

        @Composable
        override fun RenderContent() {
            TraePullToRefreshBox(
                isRefreshing = false,
                enabled = true,
                onRefresh = { refreshes++ },
                indicatorContentDescription = "loading",
            ) {
                val state = rememberLazyListState()
                // The footer composable returned here is emitted as the last item of the list.
                val footer = TraeLoadMoreEffect(state, true, false, false, {}, "more")
                LazyColumn(Modifier.fillMaxSize(), state = state) {
                    items(3) { Text("row $it") }
                    footer()
                }
            }
        }
    }

    @Test
    fun pullingTheListDownPastTheThresholdAsksTheCallerToRefresh() {
        val (controller, page) = openListPage()

        pullDown(page.requireView())
        // Advances at most 20 frames (320 ms) and stops advancing as soon as the first refresh is
        // seen.
        repeat(20) { if (page.refreshes == 0) idle(16) }

        assertEquals(1, page.refreshes)
        // The screen closes and its last frame runs: Compose's shared main dispatcher is left
        // with no frame pending, as the next screen of the process needs it.
        controller.pause().stop().destroy()
        // 32 ms lets two more frames run after the destroy.
        idle(32)
    }

    @Test
    fun aPullTheCallerNeverMarksAsRefreshingEndsSoTheNextPullRefreshesAgain() {
        val (controller, page) = openListPage()

        pullDown(page.requireView())
        repeat(20) { if (page.refreshes == 0) idle(16) }
        // The minimum visible time passes on the real clock and on the looper's.
        Thread.sleep(1000)
        // The 60 idles of 16 ms move the looper clock 960 ms, on top of the one-second sleep on
        // the real clock.
        repeat(60) { idle(16) }
        pullDown(page.requireView())
        // Waits until the count moves past 1, again for at most 20 frames.
        repeat(20) { if (page.refreshes == 1) idle(16) }

        assertEquals(2, page.refreshes)
        controller.pause().stop().destroy()
        idle(32)
    }

    private fun openListPage(): Pair<ActivityController<FragmentActivity>, ListPage> {
        // Frames come only as the clock moves, one each 16 ms: the refresh indicator spins without end
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
        frameComposeOnThisTestsChoreographer()
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val page = ListPage()
        // commitNow attaches the fragment at once; the 100 ms idle then runs about six frames, so
        // the first composition and layout finish before any drag.
        controller.get().supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        idle(100)
        return controller to page
    }

    private fun pullDown(view: View) {
        // Presses at the horizontal middle at y=200 and moves down in ten steps of 20 px, one
        // every 16 ms, reaching y=400, then lifts there: a 200 px pull.
        val x = view.width / 2f
        // Event times start from the looper's uptime clock, so they agree with the paused clock
        // that frames follow.
        val start = SystemClock.uptimeMillis()
        drag(view, MotionEvent.ACTION_DOWN, start, x, 200f)
        for (step in 1..10) drag(view, MotionEvent.ACTION_MOVE, start + step * 16L, x, 200f + step * 20f)
        drag(view, MotionEvent.ACTION_UP, start + 11 * 16L, x, 400f)
    }

    private fun drag(view: View, action: Int, time: Long, x: Float, y: Float) {
        // metaState is 0; the event goes back to the pool after dispatch, and idling lets Compose
        // handle it before the next one is sent.
        val event = MotionEvent.obtain(time, time, action, x, y, 0)
        view.dispatchTouchEvent(event)
        event.recycle()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun idle(millis: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
    }
}
