/*
 * Checks the full start path. After PrivacyManager.agree and startAgain, the app connects its
 * websocket to the LocalBackend. Messages the backend pushes must then reach the listeners in
 * FrontierSwitchConfig.messageListeners in down_seq_id order. The listener is added before the
 * start and removed in finally because that list is shared across tests.
 */
package com.bytedance.trae.network

import android.app.Application
import com.bytedance.news.common.settings.SettingsManager
import com.bytedance.news.common.settings.api.SettingsData
import com.bytedance.trae.backend.LocalBackend
import com.bytedance.trae.home.privacy.PrivacyManager
import com.bytedance.trae.startAgain
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.util.ReflectionHelpers
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class FrontierSwitchConfigTest {
    @Test
    fun consentedStartConnectsTheWebsocketAndReleasesPushedMessagesInSeqOrder() {
        val app: Application = RuntimeEnvironment.getApplication()
        SettingsManager.init(app)
        // same switch as DownSeqOrderingConfigTest: the config is read once per process
        val switch = JSONObject().put("enable_open", 1).put("max_buffer_size", 2).put("max_wait_time_ms", 1)
        // A new process: the switch is parsed again from the settings stored before it started.
        ReflectionHelpers.setStaticField(DownSeqOrderingConfig::class.java, "cachedConfig", null)
        SettingsManager.updateSettings(SettingsData(JSONObject().put("batch_push_switch", switch.toString()), "t1"))
        val received = LinkedBlockingQueue<String>()
        val listener = object : HubNetMessageListener {
            override fun onMessage(proto: Int, data: String, isConsecutiveSeq: Boolean) {
                received.put(data)
            }
        }
        // The listener is registered before the app starts, so no early message is missed.
        FrontierSwitchConfig.messageListeners.add(listener)
        val backend = LocalBackend().start()
        try {
            PrivacyManager.agree(app)
            startAgain(app)

            // The first frame sends 3 ahead of 1 and 2. Only 1, 2 and 3 in order may reach the
            // listener.
            backend.push(frame(3, 1, 2))
            // The second frame carries 5 ahead of 4. With 1 to 3 already released, 4 closes the
            // gap, so the expected order ends with m4 and then m5.
            backend.push(frame(5, 4))
            // Five polls of up to 5 s each; a message that never arrives appears as null.
            assertEquals(listOf("m1", "m2", "m3", "m4", "m5"), List(5) { received.poll(5, TimeUnit.SECONDS) })
        } finally {
            FrontierSwitchConfig.messageListeners.remove(listener)
            backend.shutdown()
        }
    }

    private fun frame(vararg seqs: Long) = JSONObject().put(
        "msgs",
        JSONArray(seqs.map { JSONObject().put("down_seq_id", it).put("proto", 1).put("data", "m$it") }),
    ).toString()
}
