/*
 * Checks that account events are dropped or passed by the per-event sample rules in the stored
 * monitor settings, and that passed events carry the settings' config version.
 * BaseSettings.ignoreInterval is static, so the test sets it and tearDown resets it.
 */
package com.bytedance.trae.account

import com.bytedance.sdk.account.monitor.AccountMonitor
import com.bytedance.sdk.account.settings.BaseSettings
import com.bytedance.trae.startConsented
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Account events go to the host's monitor, sampled by the monitor settings. */
@RunWith(RobolectricTestRunner::class)
class AccountMonitorTest {
    @After
    fun tearDown() {
        BaseSettings.ignoreInterval = false
    }

    @Test
    fun eventsAreSampledByTheMonitorSettings() {
        val app = startConsented()
        val monitor = RecordingMonitor()
        withHostMonitor(monitor)
        BaseSettings.ignoreInterval = true
        accountSettings(app, """{"account_monitor_config": {"config_version": "v7", "event_config": {
            "muted": {"sample_rate": 0},
            "fail_only_muted": {"sample_rate": 0, "sample_if": "status=fail"}}}}""")

        // onEvent returns false when an event is sampled out. A rate of 0 drops "muted" every
        // time, while "fail_only_muted" is dropped only when status is "fail", so the "ok" call
        // passes.
        assertFalse(AccountMonitor.onEvent("muted", "k" to 1))
        assertTrue(AccountMonitor.onEvent("fail_only_muted", "status" to "ok"))
        assertFalse(AccountMonitor.onEvent("fail_only_muted", "status" to "fail"))
        // An event with no rule in event_config is passed through.
        assertTrue(AccountMonitor.onEvent("plain", "k" to 2))

        assertTrue(monitor.named("muted").isEmpty())
        assertEquals(listOf("ok"), monitor.named("fail_only_muted").map { it!!.getString("status") })
        val plain = monitor.named("plain").single()!!
        assertEquals(2, plain.getInt("k"))
        // Passed events gain the settings' config_version as monitor_config_version.
        assertEquals("v7", plain.getString("monitor_config_version"))
        assertEquals(60653, plain.getInt("passport-sdk-version"))
    }
}
