/*
 * Runs MemoryUploadService under Robolectric against a local backend and checks three things: the
 * heap dump file arrives whole, the file is deleted afterwards, and the service stops itself. The
 * uploader's scheme is a static field, so it is set to http for this test and put back to https in
 * finally, where every later test in the process sees it restored.
 */
package com.bytedance.memory.upload

import com.bytedance.trae.backend.LocalBackend
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MemoryUploadServiceTest {

    @Test
    fun startedServiceUploadsTheDumpInPartsAndStops() {
        val backend = LocalBackend().start()
        MomDumpPartUploader.sUploadScheme = "http"
        try {
            val app = RuntimeEnvironment.getApplication()
            // 3000 bytes of a pattern that repeats every 256 (it.toByte() wraps 128 to -128), so a
            // truncated or reordered upload would not compare equal.
            val dump = File(app.cacheDir, "oom.hprof").apply { writeBytes(ByteArray(3000) { it.toByte() }) }
            val content = dump.readBytes()
            val url = backend.url("/monitor/collect/c/mom_dump_collect")
            val intent = MemoryUploadService.createStartIntent(app, dump.path, arrayListOf(url), "100", 1, 42L)
            val service = Robolectric.buildService(MemoryUploadService::class.java, intent).create().startCommand(0, 1).get()

            val deadline = System.currentTimeMillis() + 30_000
            // The upload finishes asynchronously, so the test polls the shadow's stopped-by-self
            // flag for up to 30 seconds instead of idling a looper.
            while (!shadowOf(service).isStoppedBySelf && System.currentTimeMillis() < deadline) Thread.sleep(20)

            assertTrue(shadowOf(service).isStoppedBySelf)
            // single().single() means the backend recorded exactly one dump made of exactly one
            // part, and that part holds all 3000 bytes.
            assertArrayEquals(content, backend.dumpParts.values.single().single())
            assertFalse("an uploaded dump is deleted", dump.exists())
        } finally {
            MomDumpPartUploader.sUploadScheme = "https"
            backend.shutdown()
        }
    }
}
