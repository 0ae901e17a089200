/*
 * Checks under Robolectric that SecTimeManager replaces its stored secure server timestamp only
 * with a later one, that listeners hear each accepted step with the value it replaced, and that
 * the stored struct survives a JSON round trip. The static secTimeStruct is cleared first, so the
 * first update finds nothing stored.
 */
package com.ss.android.token

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class SecTimeManagerTest {
    @Test
    fun theServerTimestampOnlyMovesForwardAndListenersHearEachStep() {
        val context = RuntimeEnvironment.getApplication()
        // The timestamp a new process starts from: none (an earlier start of the app may have stored one).
        ReflectionHelpers.setStaticField(SecTimeManager::class.java, "secTimeStruct", null)
        val heard = mutableListOf<Pair<String, String?>>()
        SecTimeManager.addSecTimeUpdateListener(object : SecTimeManager.SecTimeUpdateListener {
            override fun onSecTimeUpdated(current: SecTimeStruct, last: SecTimeStruct?) {
                heard += current.secTime to last?.secTime
            }
        })
        val now = System.currentTimeMillis()
        // No struct is stored yet, so the update is accepted and the listener pairs sec-1 with
        // null as the last value.
        assertTrue(SecTimeManager.updateSecTime(context, "/passport/user_info/get_sec_ts/", "sec-1", now, logId = "log-1"))
        assertTrue(SecTimeManager.updateSecTime(context, "/passport/token/beat/v2/", "sec-2", now + 1_000))
        // A server time that goes back is refused.
        assertFalse(SecTimeManager.updateSecTime(context, "/passport/token/beat/v2/", "sec-0", now - 1_000))
        // Only the two accepted updates reach the listener, and the refused sec-0 adds no entry.
        assertEquals(listOf("sec-1" to null, "sec-2" to "sec-1"), heard)

        val stored = SecTimeManager.getSecTimeStruct(context)!!
        assertEquals("sec-2", stored.secTime)
        assertEquals(stored.secTime, SecTimeStruct.fromJson(stored.serializeToJson())!!.secTime)
        // The test expects the struct written a moment ago not to count as expired within a 60 000
        // ms bound.
        assertFalse(stored.isExpired(context, 60_000))
    }
}
