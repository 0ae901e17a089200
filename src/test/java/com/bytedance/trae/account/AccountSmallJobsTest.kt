/*
 * Runs the small passport jobs against a local backend under a consented start. The cases are
 * scanning a QR code the backend put up, scanning one it never issued, fetching the auth state,
 * and storing device tickets per account. Each job answers through a callback, so the tests poll
 * with waitUntil before reading the answer. The backend starts when the test instance is made and
 * is shut down after each test.
 */
package com.bytedance.trae.account

import com.bytedance.sdk.account.api.call.AbsApiCall
import com.bytedance.sdk.account.api.callback.ScanQRCodeCallback
import com.bytedance.sdk.account.api.response.AuthGetStateResponse
import com.bytedance.sdk.account.api.response.ScanQRCodeResponse
import com.bytedance.sdk.account.dticket.DTicketManager
import com.bytedance.sdk.account.job.ScanQRCodeJob
import com.bytedance.sdk.account.sso.AuthGetStateThread
import com.bytedance.trae.backend.LocalBackend
import com.bytedance.trae.login.waitUntil
import com.bytedance.trae.startConsented
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The small passport calls (QR-code authorisation, auth state) and the device ticket store. */
@RunWith(RobolectricTestRunner::class)
class AccountSmallJobsTest {
    private val backend = LocalBackend().start()

    @After
    fun tearDown() = backend.shutdown()

    @Test
    fun scanningAQrCodeShowsWhatItAuthorises() {
        val app = startConsented()
        // putUpQrCode registers a code with a title and a query and returns its token, which the
        // scan then sends.
        val token = backend.accountSdk.putUpQrCode("Web console", "from=web")
        var answer: ScanQRCodeResponse? = null

        ScanQRCodeJob.scanQRCode(app, token, emptyMap(), object : ScanQRCodeCallback() {
            override fun onResponse(response: ScanQRCodeResponse) { answer = response }
        }).start()

        waitUntil("the scan answer") { answer != null }
        assertTrue(answer!!.success)
        assertEquals("Web console", answer!!.title)
        assertEquals("from=web", answer!!.query)
        // The csrf token in the answer must be the one the backend stored for this code.
        assertEquals(backend.accountSdk.qrCodes[token]!!.csrfToken, answer!!.csrfToken)
    }

    @Test
    fun anExpiredQrCodeFails() {
        val app = startConsented()
        var answer: ScanQRCodeResponse? = null

        // "gone" was never registered with the backend, so the scan gets an error answer.
        ScanQRCodeJob.scanQRCode(app, "gone", emptyMap(), object : ScanQRCodeCallback() {
            override fun onResponse(response: ScanQRCodeResponse) { answer = response }
        }).start()

        waitUntil("the scan answer") { answer != null }
        assertFalse(answer!!.success)
        assertEquals(2001, answer!!.error)
    }

    @Test
    fun theAuthStateComesFromTheAnswersHeader() {
        val app = startConsented()
        var answer: AuthGetStateResponse? = null

        AuthGetStateThread.fetchState(app, object : AbsApiCall<AuthGetStateResponse>() {
            override fun onResponse(response: AuthGetStateResponse) { answer = response }
        }).start()

        waitUntil("the auth state") { answer != null }
        // The state only has to be one of those the backend has handed out.
        assertTrue(answer!!.authState in backend.accountSdk.authStates)
    }

    @Test
    fun deviceTicketsAreKeptPerAccount() {
        startConsented()
        DTicketManager.saveDTicket("sec-1", "ticket-1")

        assertEquals("ticket-1", DTicketManager.getDTicket("sec-1"))
        // An account with no stored ticket reads back as an empty string, not null.
        assertEquals("", DTicketManager.getDTicket("sec-2"))
    }
}
