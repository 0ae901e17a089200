package com.bytedance.android.sdk.bdticketguard

import com.bytedance.retrofit2.Call
import com.bytedance.retrofit2.client.Header
import com.bytedance.retrofit2.http.Body
import com.bytedance.retrofit2.http.HeaderList
import com.bytedance.retrofit2.http.POST
import com.bytedance.trae.backend.LocalBackend
import com.bytedance.trae.backend.TicketGuardRoutes
import com.bytedance.ttnet.utils.RetrofitUtils
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TicketGuardInterceptorTest {
    interface PassportApi {
        @POST(TicketGuardRoutes.GET_TICKET)
        fun getTicket(@HeaderList headers: List<Header>, @Body body: Map<String, String>): Call<String>

        @POST(TicketGuardRoutes.TOKEN_INFO)
        fun tokenInfo(@HeaderList headers: List<Header>, @Body body: Map<String, String>): Call<String>
    }

    @Test
    fun providerRequestGetsATicketThatSignsTheConsumerRequest() {
        val backend = LocalBackend().start()
        try {
            MainTicketGuardManager(TicketGuardTestHost(backend))
            TicketGuardInjectManager.tryInit()
            val api = RetrofitUtils.createSsService(backend.url("/"), PassportApi::class.java)

            val provided = api.getTicket(listOf(Header("bd-ticket-guard-tag", "open")), mapOf("scope" to "user_info")).execute()
            assertEquals(0, JSONObject(provided.body()).getInt("code"))
            assertEquals(1, backend.ticketGuard.tickets.size)
            backend.takeRequest()

            val consumed = api.tokenInfo(listOf(Header("bd-ticket-guard-target", "open")), mapOf("access_token" to "at-1")).execute()
            assertEquals(0, JSONObject(consumed.body()).getInt("code"))
            assertNull(backend.takeRequest().getHeader("bd-ticket-guard-target"))

            // No ticket was handed out for this target: the request goes out unsigned and the server refuses it.
            val unsigned = api.tokenInfo(listOf(Header("bd-ticket-guard-target", "other")), mapOf("access_token" to "at-1")).execute()
            assertEquals(1002, JSONObject(unsigned.body()).getInt("code"))
        } finally {
            backend.shutdown()
        }
    }
}
