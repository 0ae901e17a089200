/*
 * Checks that the batch_push_switch setting, stored as a JSON string, turns DownSeqOrderingConfig
 * on and sizes a DownSeqSlidingWindow. With max_buffer_size 2 and max_wait_time_ms 1, two
 * held-back messages fill the buffer, and after a 5 ms sleep the window counts as expired.
 */
package com.bytedance.trae.network

import org.robolectric.RuntimeEnvironment
import com.bytedance.news.common.settings.SettingsManager
import com.bytedance.news.common.settings.api.SettingsData
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.util.ReflectionHelpers
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DownSeqOrderingConfigTest {
    @Test
    fun batchPushSwitchFromSettingsSizesTheWindow() {
        SettingsManager.init(RuntimeEnvironment.getApplication())
        val switch = JSONObject().put("enable_open", 1).put("max_buffer_size", 2).put("max_wait_time_ms", 1)
        // A new process: the switch is parsed again from the settings stored before it started.
        ReflectionHelpers.setStaticField(DownSeqOrderingConfig::class.java, "cachedConfig", null)
        SettingsManager.updateSettings(SettingsData(JSONObject().put("batch_push_switch", switch.toString()), "t1"))

        assertTrue(DownSeqOrderingConfig.isEnabled)
        val window = DownSeqSlidingWindow(DownSeqOrderingConfig.maxBufferSize, DownSeqOrderingConfig.maxWaitTimeMs)
        // Seqs 3 and 4 arrive without 1 and 2, so both stay buffered, and two messages reach the
        // limit of 2.
        window.offer(listOf(WsMessage(3), WsMessage(4)), "ws")
        assertTrue(window.isBufferFull())
        // Sleeping 5 ms is well past the 1 ms wait from the switch.
        Thread.sleep(5)
        assertTrue(window.isExpired())
        // An empty offer while the gap is still open releases nothing.
        assertEquals(emptyList<WsMessage>(), window.offer(emptyList(), "ws").messagesToDispatch)
    }
}
