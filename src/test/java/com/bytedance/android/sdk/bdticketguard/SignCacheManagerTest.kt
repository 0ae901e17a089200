/*
 * Walks one path's memory-only sign cache. A stored sign hits for its ticket, and a different
 * ticket misses. A server rejection of the TEE sign removes just that sign, and an entry past its
 * lifetime misses.
 */
package com.bytedance.android.sdk.bdticketguard

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SignCacheManagerTest {
    private val path = "/passport/token/beat/v2/"

    @Test
    fun aCachedSignIsReusedForItsTicketUntilTheServerRejectsIt() {
        // The cache is shared across the process, so it is cleared before use.
        SignCacheManager.clearForTest()
        val mode = SignCacheManager.getPathCacheMode(path)
        assertEquals(CacheConfigType.MEM_ONLY, mode)
        SignCacheManager.updateCache(path, mode, "ticket-1", 1000L, "tee-sign", null, "hmac-sign")

        // 100 seconds after the sign time, with the same ticket, the entry hits from memory.
        val hit = SignCacheManager.tryHit(path, mode, "ticket-1", needTee = true, needRee = false, needHmac = true, nowTimestampSec = 1100L)
        hit as CacheHitResult.Hit
        assertEquals(1000L, hit.timestampSec)
        assertEquals("tee-sign", hit.teeSignBase64)
        assertEquals("hmac-sign", hit.hmacSignBase64)
        assertEquals(CacheHitType.MEMORY, hit.cacheHitType)

        val otherTicket = SignCacheManager.tryHit(path, mode, "ticket-2", true, false, true, 1100L)
        assertEquals("ticket mismatch", (otherTicket as CacheHitResult.Miss).reason)

        // The other ticket's miss dropped the entry; signs made again, then the server refuses the TEE sign.
        SignCacheManager.updateCache(path, mode, "ticket-1", 1000L, "tee-sign", null, "hmac-sign")
        // With this TEE result, the entry keeps its HMAC sign and loses only the TEE one.
        SignCacheManager.onVerifyResult(path, 1000L, teeResult = "1104", reeResult = "0")
        val afterReject = SignCacheManager.tryHit(path, mode, "ticket-1", true, false, true, 1100L) as CacheHitResult.Hit
        assertEquals(null, afterReject.teeSignBase64)
        assertEquals("hmac-sign", afterReject.hmacSignBase64)

        // 43,201 seconds after the sign time is beyond the entry's lifetime. When the check fails,
        // the reason is printed as the assertion message.
        val expired = SignCacheManager.tryHit(path, mode, "ticket-1", true, false, true, 1000L + 43_201L)
        assertTrue((expired as CacheHitResult.Miss).reason, expired.reason == "ttl expired")
    }
}
