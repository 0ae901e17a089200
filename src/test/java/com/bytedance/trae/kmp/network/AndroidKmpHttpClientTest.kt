/*
 * Drives the Android HTTP client factory used by shared code against a local backend. A confirm
 * POST on the Ai host must carry the token registered through ISdkCommonHttp in the
 * X-Cloudide-Token header, and must decode the business envelope. Once the backend stops accepting
 * that token, the same call returns the 401 envelope with a null error instead of throwing.
 */
package com.bytedance.trae.kmp.network

import com.bytedance.trae.backend.LocalBackend
import com.bytedance.trae.platform.api.ISdkCommonHttp
import com.ss.android.ugc.aweme.framework.services.ServiceManager
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AndroidKmpHttpClientTest {
    private val backend = LocalBackend().start()

    @After
    fun tearDown() = backend.shutdown()

    /**
     * Posts a fixed decision for conversation "k1"; the deserializer reads the envelope with its
     * data left as a raw JsonObject.
     */
    private suspend fun confirm() = AndroidKmpHttpClientFactory.get().postResult(
        hostType = KmpHostType.Ai,
        path = "/api/solo_hub/v1/conversations/tasks/confirm",
        body = """{"conv_id":"k1","decision":"approve"}""",
        deserializer = KmpBusinessResponse.serializer(JsonObject.serializer()),
    )

    @Test
    fun sharedCodeCallsCarryTheSessionTokenAndDecodeTheEnvelope() = runBlocking {
        // The token the client sends comes from this registered service; the backend must also
        // list it in validTokens, or it answers 401, as the second half shows.
        ServiceManager.get().registerService(ISdkCommonHttp::class.java, object : ISdkCommonHttp {
            override fun getToken() = "k-token"
        })
        backend.validTokens += "k-token"

        val ok = confirm()
        assertEquals(200, ok.statusCode)
        // isSuccess takes the set of codes counted as success, here only 200.
        assertTrue(ok.data!!.isSuccess(setOf(200L)))
        assertEquals("k-token", backend.takeRequest().getHeader("X-Cloudide-Token"))
        // confirmations is keyed by conversation id, so exactly one entry for "k1" shows the
        // request reached the handler once.
        assertEquals(1, backend.confirmations.getValue("k1").size)

        // an error response still gives its envelope; nothing is thrown
        backend.validTokens.clear()
        val rejected = confirm()
        assertEquals(401, rejected.statusCode)
        assertEquals(401L, rejected.data?.code)
        assertNull(rejected.error)
    }
}
