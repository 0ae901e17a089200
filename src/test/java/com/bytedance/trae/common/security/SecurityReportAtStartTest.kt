/*
 * Checks that the app's startup initialises the security SDK, then exercises three report paths
 * against a local backend that records each report's form fields. The three paths are a direct
 * scene-23 report, a scene-15 report triggered by a login response, and a scene-31 report sent
 * while offline that goes out on reconnect. Each test owns its backend and shuts it down in
 * finally, so a failed assertion doesn't leave it running. Reports are matched by their
 * badger_scene field, because earlier starts in the same JVM can leave other reports in the list.
 */
package com.bytedance.trae.common.security

import android.app.Application
import android.util.Base64
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import com.bytedance.badger.network.NetworkRetryHandler
import com.bytedance.badger.network.RequestBundle
import com.bytedance.badger.report.CompensateReason
import com.bytedance.badger.report.ReportManager
import com.bytedance.trae.startConsented
import org.robolectric.Shadows.shadowOf
import com.bytedance.badger.Badger
import com.bytedance.badger.data.ReportMode
import com.bytedance.badger.data.ReportResult
import com.bytedance.trae.backend.LocalBackend
import com.bytedance.trae.network.HostResolver
import com.bytedance.trae.network.HostType
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class SecurityReportAtStartTest {

    @Test
    fun theStartInitsTheSecuritySdkWhoseReportReachesTheBackend() {
        val backend = LocalBackend().start()
        try {
            // The test host has no resumed activity: reports may run in the background.
            Badger.updateConfig(JSONObject().put("badger_enable_background_report", true))
            val app = startApp()

            val results = LinkedBlockingQueue<ReportResult>()
            // The result arrives through the callback on another thread. The queue hands it back,
            // and poll's 30-second limit turns a lost callback into a null that fails the next
            // assertion.
            Badger.doBadgerReport(23, ReportMode.GetReport) { results.add(it) }
            val result = results.poll(30, TimeUnit.SECONDS)
            assertTrue("$result", result is ReportResult.Success)
            // The local backend's log ids start with "log-", so this ties the success to its
            // answer.
            assertTrue((result as ReportResult.Success).logId.orEmpty().startsWith("log-"))

            // last picks the newest scene-23 report, since an earlier start may have sent one too.
            val fields = backend.badgerReports.last { it["badger_scene"] == "23" }
            // The payload field is Base64 without line wrapping; decoded, it is the report's JSON.
            val report = JSONObject(String(Base64.decode(fields.getValue("badger_payload_data"), Base64.NO_WRAP)))
            assertEquals(23, report.getInt("scene_id"))
            // The form's badger_signal field must equal the payload's timestamp written as a
            // decimal string.
            assertEquals(fields.getValue("badger_signal"), report.getLong("timestamp").toString())
            // The package-name feature (ModuleRegistry id 1004) carries the app's package.
            assertEquals(app.packageName, report.getJSONObject("features").getJSONObject("1004").getString("data"))
        } finally {
            backend.shutdown()
        }
    }

    @Test
    fun aLoginResponseSendsTheLoginReport() {
        val backend = LocalBackend().start()
        try {
            Badger.updateConfig(JSONObject().put("badger_enable_background_report", true))
            startApp()
            // The report stamps as a new process has them: none. Boot reports that earlier starts left on the SDK's report
            // threads (each sleeps 15 s first) stamp the frequency key this report shares, on this test's reset clock.
            ReflectionHelpers.getField<MutableMap<*, *>>(ReportManager, "lastStartMap").clear()
            // A response on a real-time login path reports scene 15 (LoginFinishedTask).
            Badger.handleResponse("https://${HostResolver.getHost(HostType.MSSDK)}/passport/mobile/login/", 0L, emptyList(), emptyList())
            // Checks every 50 ms for up to 30 seconds, because the report goes out from the SDK's
            // own threads. The assertion after the loop fails if the deadline passed without one.
            val deadline = System.currentTimeMillis() + 30_000
            while (backend.badgerReports.none { it["badger_scene"] == "15" } && System.currentTimeMillis() < deadline) Thread.sleep(50)
            assertTrue(backend.badgerReports.any { it["badger_scene"] == "15" })
        } finally {
            backend.shutdown()
        }
    }

    @Test
    fun aReportSentOfflineGoesOutWhenTheNetworkReturns() {
        val backend = LocalBackend().start()
        try {
            val app = startApp()
            val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
            val online = connectivity.activeNetworkInfo
            // With no active network, the retry handler treats the device as offline and holds the
            // request.
            shadowOf(connectivity).setActiveNetworkInfo(null)
            val sent = LinkedBlockingQueue<Boolean>()
            val bundle = RequestBundle("https://${HostResolver.getHost(HostType.MSSDK)}/passport/dtrait/sinr/", emptyList(),
                mapOf("badger_payload_data" to "e30=", "badger_scene" to "31"))
            // The callback keeps only the success flag out of the six values it receives.
            NetworkRetryHandler.retryOnFailure(bundle, 0, 0, { ok, _, _, _, _, _ -> sent.add(ok) }, CompensateReason.NOT_COMPENSATE)
            // While offline, neither the callback nor the backend has seen the report.
            assertTrue(sent.isEmpty() && backend.badgerReports.none { it["badger_scene"] == "31" })

            // The saved network info is restored before broadcasting, so the handler sees a
            // connection when the change arrives.
            shadowOf(connectivity).setActiveNetworkInfo(online)
            // The first connectivity broadcast after registering is the sticky current state.
            repeat(2) {
                app.sendBroadcast(Intent("android.net.conn.CONNECTIVITY_CHANGE"))
                shadowOf(Looper.getMainLooper()).idle()
            }
            // true means the retried send succeeded; the 10-second poll bounds the wait.
            assertEquals(true, sent.poll(10, TimeUnit.SECONDS))
            assertTrue(backend.badgerReports.any { it["badger_scene"] == "31" })
        } finally {
            backend.shutdown()
        }
    }

    /**
     * Every test starts here, so Badger's initialisation by the startup is asserted before the SDK
     * is used.
     */
    private fun startApp(): Application {
        // InitMsSdkServiceTask → SecurityServiceImpl.msInit → Badger.init, startBootReport
        val app = startConsented()
        assertTrue(Badger.isInitialized)
        return app
    }
}
