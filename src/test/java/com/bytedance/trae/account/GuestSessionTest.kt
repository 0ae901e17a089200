/*
 * Runs a visitor session for app id AID against a LocalBackend. The steps are: configure the
 * session manager with the backend's host as the only white-listed host, log in, and check the
 * session id is sent only to that host. The session is then expired on the backend and the expiry
 * check runs, which logs in again. The listener records each login state with the running
 * session-id change count. The After hook clears the manager's instance for AID.
 */
package com.bytedance.trae.account

import com.bytedance.sdk.account.visitor.IVisitorLoginStatusListener
import com.bytedance.sdk.account.visitor.VisitorSessionConfig
import com.bytedance.sdk.account.visitor.VisitorSessionManager
import com.bytedance.trae.backend.LocalBackend
import com.bytedance.trae.login.waitUntil
import com.bytedance.trae.startConsented
import com.ss.android.token.TTTokenManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A guest (visitor) session is opened, beaten, and opened again once the passport has ended it. */
@RunWith(RobolectricTestRunner::class)
class GuestSessionTest {
    private val backend = LocalBackend().start()

    @After
    fun tearDown() {
        VisitorSessionManager.clearInstance(AID)
        backend.shutdown()
    }

    @Test
    fun aGuestLogsInAndLogsInAgainWhenItsSessionExpired() {
        startConsented()
        val changes = mutableListOf<Pair<Boolean, Int>>()
        // Only the host part is kept, because the white list holds hosts, not URLs.
        val host = android.net.Uri.parse(backend.url("/")).host!!
        VisitorSessionManager.initSessionConfig(VisitorSessionConfig(AID, whiteHostList = setOf(host),
            visitorLoginStatusListener = object : IVisitorLoginStatusListener {
                override fun onLoginStatusChanged(isLogin: Boolean, sessionIdChangedCount: Int) { changes += isLogin to sessionIdChangedCount }
            }))
        val guest = VisitorSessionManager.getInstance(AID)!!
        assertFalse(guest.isLogin())

        guest.login()
        waitUntil("the guest session") { guest.isLogin() }
        val first = guest.getCurrentVisitorSessionId()!!
        assertEquals(AID.toString(), backend.identity.guestSessions[first])
        assertEquals(first, TTTokenManager.addRequestHeader(backend.url("/api/feed"))["x-tt-visitor-session-id"])
        // A host off the white list gets no visitor-session header.
        assertEquals(null, TTTokenManager.addRequestHeader("https://elsewhere.example/api")["x-tt-visitor-session-id"])

        backend.identity.expireGuestSession(first)
        guest.checkExpiredAndReLogin(host, "/api/feed", "log-1")
        waitUntil("a new guest session") { guest.getCurrentVisitorSessionId().let { it != null && it != first } }

        // guestBeats holds exactly the first session id, so only that session was beaten before it
        // expired.
        assertEquals(listOf(first), backend.identity.guestBeats)
        assertNotEquals(first, guest.getCurrentVisitorSessionId())
        // The log reads: true to 1 for the first login, false to 2 for the expired session
        // dropping, true to 3 for the new login; each change raises the count by one.
        assertEquals(listOf(true to 1, false to 2, true to 3), changes)
    }

    private companion object {
        const val AID = 1234
    }
}
