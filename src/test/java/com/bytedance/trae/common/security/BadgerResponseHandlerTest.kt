package com.bytedance.trae.common.security

import com.bytedance.badger.Badger
import com.bytedance.trae.backend.LocalBackend
import com.bytedance.trae.network.HostResolver
import com.bytedance.trae.network.HostType
import com.bytedance.trae.startConsented
import com.ss.android.badger.BadgerResponseHandler
import com.ss.android.token.ResponseData
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The token SDK's response handler hands a successful login answer to the security SDK. */
@RunWith(RobolectricTestRunner::class)
class BadgerResponseHandlerTest {
    @Test
    fun aSuccessfulLoginAnswerSendsTheLoginReport() {
        val backend = LocalBackend().start()
        try {
            Badger.updateConfig(JSONObject().put("badger_enable_background_report", true))
            startConsented()
            assertTrue(Badger.isInitialized)
            val path = "/passport/mobile/sms_login/"
            BadgerResponseHandler().handle(ResponseData("https://${HostResolver.getHost(HostType.MSSDK)}$path", path, 0L,
                mutableListOf(), mutableListOf(), isSuccess = true, responseCode = 200, body = null, isMainProcess = true))
            val deadline = System.currentTimeMillis() + 30_000
            while (backend.badgerReports.none { it["badger_scene"] == "15" } && System.currentTimeMillis() < deadline) Thread.sleep(50)
            assertTrue(backend.badgerReports.any { it["badger_scene"] == "15" })
        } finally {
            backend.shutdown()
        }
    }
}
