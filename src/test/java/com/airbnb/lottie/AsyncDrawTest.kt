/*
 * Checks that, with the async-draw thread limit set to two through the injected config callback,
 * two drawables get workers on different loopers while one drawable keeps its worker. A draw
 * posted to that worker reports a queued frame. The first frame matches the composition's 40 by 20
 * size and can be taken only once.
 */
package com.airbnb.lottie

import android.os.Handler
import android.widget.ImageView
import com.airbnb.lottie.cache.LBitmapFactory
import com.airbnb.lottie.opt.OptConfig
import com.airbnb.lottie.opt.OptConfigInitInject
import com.airbnb.lottie.utils.LExecutor
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AsyncDrawTest {

    // A drawable holds its callback weakly: the hosts are kept here so that none is collected.
    private val hosts = mutableListOf<ImageView>()

    private fun drawable(): LottieDrawable {
        val json = """{"v":"5.5.2","fr":30,"ip":0,"op":30,"w":40,"h":20,"layers":[]}"""
        // A composition with no layers, 40 by 20 pixels and 30 frames long, is enough to draw a
        // frame.
        val composition = LottieCompositionFactory.fromJsonStringSync(json, null).value!!
        return LottieDrawable().apply {
            setComposition(composition)
            callback = ImageView(RuntimeEnvironment.getApplication()).also { hosts.add(it) }
        }
    }

    @Test
    fun injectedConfigSpreadsDrawablesOverWorkersThatQueueEachFrameOnce() {
        OptConfigInitInject.setInjectCallback { OptConfig.Settings.maxAsyncDrawThreads = 2 }
        val first = drawable()
        val second = drawable()

        val worker: Handler = LExecutor.work(first)
        assertNotSame(worker.looper, LExecutor.work(second).looper)
        assertSame(worker, LExecutor.work(first))

        val drawn = CountDownLatch(1)
        var queued = false
        worker.post {
            queued = LBitmapFactory.draw(first, RuntimeEnvironment.getApplication().resources.displayMetrics)
            drawn.countDown()
        }
        // The draw runs on the worker thread, and the latch waits up to five seconds for it before
        // queued is read.
        assertTrue(drawn.await(5, TimeUnit.SECONDS))
        assertTrue(queued)

        val frame = LBitmapFactory.first(first)!!
        assertEquals(40, frame.width)
        assertEquals(20, frame.height)
        // Taking the first frame removed it, so a second read finds none.
        assertNull(LBitmapFactory.first(first))
    }
}
