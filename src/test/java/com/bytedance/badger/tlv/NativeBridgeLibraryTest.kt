/*
 * Loads the native library and sends a request through NativeInvoker. The result frame must report
 * success and carry an int equal to MurmurHash3 of the same bytes. An id the core does not know
 * must come back as result code -1. A second test compares the runtime's seeded Murmur hash with
 * MurmurHash3 under the same seed.
 */
package com.bytedance.badger.tlv

import com.bytedance.badger.BadgerDtraitRuntime
import com.bytedance.badger.utils.MurmurHash3
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NativeBridgeLibraryTest {

    @Test
    fun requestGoesThroughTheLoadedLibraryAndItsResultFrameParses() {
        System.loadLibrary("bdbadger")
        val bytes = "key1700000000000".toByteArray(Charsets.UTF_8)

        // The challenge request BadgerCore.genChallenge sends.
        val result = NativeInvoker.request(2072774977) { putBytes(bytes) }

        assertTrue(result.getMessage(), result.isSuccess())
        assertEquals(MurmurHash3.hash(bytes), result.getInt())
        // An id the core does not know comes back as a failure frame, not an exception.
        assertEquals(-1, NativeInvoker.request(12345).getResultCode())
    }

    @Test
    fun theRuntimesMurmurHashUsesTheSeedItIsGiven() {
        val bytes = "did-1".toByteArray(Charsets.UTF_8)
        // Both sides get seed 7, so the values match only if the runtime passes the seed through
        // rather than using a fixed one.
        assertEquals(MurmurHash3.hash(bytes, 7), BadgerDtraitRuntime().hashMurmur32(bytes, 7))
    }
}
