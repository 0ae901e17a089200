/*
 * Checks two set-up hooks of the account SDK under a consented start. When the SDK is set up
 * again, the captcha SDK that a TTAccountConfig supplies is initialised with the app context. The
 * launch-duration report is held until a host monitor exists and is then delivered. The second
 * test registers a new monitor service first, so no events from an earlier start in the same JVM
 * are already waiting.
 */
package com.bytedance.trae.account

import android.content.Context
import android.os.Looper
import com.bytedance.sdk.account.monitor.AccountMonitor
import com.bytedance.sdk.account.monitor.AccountSdkMonitorServiceImpl
import com.bytedance.sdk.account.monitor.IAccountSdkMonitorService
import com.bytedance.sdk.account.service.manager.Services
import com.ss.android.TTAccountConfig
import com.ss.android.account.BdTruingInitHelper
import com.ss.android.account.LaunchDurationMonitor
import com.ss.android.account.TTAccountInit
import com.ss.android.account.dbtring.IBdTruing
import com.bytedance.trae.startConsented
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The SDK's set-up hooks: the captcha SDK the host gives is initialised; the set-up time is reported (held until the host gives a monitor). */
@RunWith(RobolectricTestRunner::class)
class AccountMiscHooksTest {
    @Test
    fun theHostsCaptchaSdkIsInitialised() {
        val app = startConsented()
        // The config from the consented start is read first, so the replacement keeps the same
        // host.
        val host = TTAccountInit.getConfig()
        val initialisedWith = mutableListOf<Context>()
        val truing = object : IBdTruing {
            // init answers with the result of adding the context, so the list records every call
            // and its argument.
            override fun init(context: Context): Boolean = initialisedWith.add(context)
            override fun forceDisable(): Boolean = false
        }
        TTAccountInit.init(object : TTAccountConfig {
            override fun getApplicationContext(): Context = app
            override fun host(): String = host.host()
            override fun getIBdTruing(): IBdTruing = truing
        })

        // iBdTruingInit hands back the instance it initialised, which must be the one from the new
        // config.
        assertSame(truing, BdTruingInitHelper.iBdTruingInit())
        // Exactly one init call, and it received the application itself.
        assertEquals(listOf<Context>(app), initialisedWith)
    }

    @Test
    fun theSetUpDurationIsReportedOnceSettled() {
        // The SDK's monitor service as a new process has it: holding none of the events earlier starts left waiting.
        Services.registerService(IAccountSdkMonitorService::class.java, AccountSdkMonitorServiceImpl())
        startConsented()
        // Advances fake time by the SDK's report delay, so the launch-duration report becomes due
        // while no monitor is set.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LaunchDurationMonitor.DELAY_REPORT_LAUNCH_INFO_MS))
        // The app gives the SDK no monitor: its events wait for one.
        val monitor = RecordingMonitor()
        withHostMonitor(monitor)

        // An ordinary event is sent once the monitor is in place; after that, the held launch
        // report must be present exactly once.
        AccountMonitor.onEvent("next", JSONObject())

        val report = monitor.named(LaunchDurationMonitor.EVENT_PASSPORT_LAUNCH_INFO).single()!!
        assertEquals(1, report.getInt("is_main_process"))
    }
}
