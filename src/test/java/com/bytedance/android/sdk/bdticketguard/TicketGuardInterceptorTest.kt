/*
 * Runs the ticket-guard client against a local backend under Robolectric. The first test follows
 * the full flow: a request tagged with the provider header gets a ticket, and a later request
 * tagged with the matching target header goes out signed with it. The other two tests check how
 * query parameters are split and decoded. The end-to-end test calls ticketGuardAsNewProcess before
 * and after, so its state does not carry into other tests.
 */
package com.bytedance.android.sdk.bdticketguard

import android.util.Base64
import com.bytedance.retrofit2.Call
import com.bytedance.retrofit2.client.Header
import com.bytedance.retrofit2.client.Request
import com.bytedance.retrofit2.http.Body
import com.bytedance.retrofit2.http.HeaderList
import com.bytedance.retrofit2.http.POST
import com.bytedance.trae.backend.LocalBackend
import com.bytedance.trae.backend.TicketGuardRoutes
import com.bytedance.trae.account.accountSettings
import com.bytedance.trae.startConsented
import com.bytedance.ttnet.utils.RetrofitUtils
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TicketGuardInterceptorTest {
    /**
     * Both calls take their headers from the caller, so each request can carry a different tag or
     * target header.
     */
    interface PassportApi {
        @POST(TicketGuardRoutes.GET_TICKET)
        fun getTicket(@HeaderList headers: List<Header>, @Body body: Map<String, String>): Call<String>

        @POST(TicketGuardRoutes.TOKEN_INFO)
        fun tokenInfo(@HeaderList headers: List<Header>, @Body body: Map<String, String>): Call<String>
    }

    @Test
    fun theStartsInterceptorGetsAProviderTicketThatSignsTheConsumerRequest() {
        ticketGuardAsNewProcess()
        val backend = LocalBackend().start()
        try {
            accountSettings(RuntimeEnvironment.getApplication(), """{"bd_ticket_guard_config": {"enable_token_guard": true}}""")
            startConsented()
            val api = RetrofitUtils.createSsService(backend.url("/"), PassportApi::class.java)

            val provided = api.getTicket(listOf(Header("bd-ticket-guard-tag", "open")), mapOf("scope" to "user_info")).execute()
            assertEquals(0, JSONObject(provided.body()).getInt("code"))
            // single() fails the test unless the provider call led to exactly one ticket on the
            // backend.
            val ticket = backend.ticketGuard.tickets.keys.single()

            val consumed = api.tokenInfo(listOf(Header("bd-ticket-guard-target", "open")), mapOf("access_token" to "at-1")).execute()
            assertEquals(0, JSONObject(consumed.body()).getInt("code"))
            // Reads the recorded requests in order until the token-info request, which is the one
            // that should carry the signature.
            val sent = generateSequence { backend.takeRequest() }.first { it.path == TicketGuardRoutes.TOKEN_INFO }
            // The client-data header holds Base64-encoded JSON, and its ticket must match the one
            // the backend handed out.
            assertEquals(ticket, JSONObject(String(Base64.decode(sent.getHeader("bd-ticket-guard-client-data"), Base64.DEFAULT))).getString("ticket"))
            assertNull(sent.getHeader("bd-ticket-guard-target"))

            // No ticket was handed out for this target: the request goes out unsigned and the server refuses it.
            val unsigned = api.tokenInfo(listOf(Header("bd-ticket-guard-target", "other")), mapOf("access_token" to "at-1")).execute()
            assertEquals(1002, JSONObject(unsigned.body()).getInt("code"))
        } finally {
            backend.shutdown()
            ticketGuardAsNewProcess()
        }
    }

    @Test
    fun queryValuesKeepTheirEncodedCharactersAndPadding() {
        val request = Request("GET", "https://example.com/p?sign=a%26b%3D&pad=YWI=", emptyList(), null, null)
        // The escapes %26 and %3D become & and =, and only the first '=' splits a pair, so the
        // padding in YWI= stays part of the value.
        assertEquals(listOf("sign" to "a&b=", "pad" to "YWI="),
            TicketGuardInterceptorHelper.getParamFromQuery(request).map { it.first to it.second })
    }

    @Test
    fun aQueryPartWithoutAValueKeepsTheOnesAfterIt() {
        val request = Request("GET", "https://example.com/p?a=1&b&c=%zz&d=4", emptyList(), null, null)
        // b has no '=' and %zz is not a valid escape, so both are dropped while d=4 after them is
        // still kept.
        assertEquals(listOf("a" to "1", "d" to "4"),
            TicketGuardInterceptorHelper.getParamFromQuery(request).map { it.first to it.second })
    }
}
