/*
 * Checks that OppoCrashMonitor, once the capability provider grants it access, fetches the
 * system's last error record, saves it under the app's files and uploads it. A second check shows
 * that a record already saved is not uploaded again. The provider registered at the authority the
 * monitor calls answers through the Messenger it is handed, and the record comes from the
 * stability manager's lastErrorInfo. Uploads go to a MockWebServer set as the base URL, and after
 * start the main looper is advanced so the auth reply and the delayed fetch both run.
 */
package com.bytedance.crash.oppo

import android.content.ContentProvider
import android.content.ContentValues
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.os.Message
import android.os.Messenger
import com.bytedance.crash.upload.UploaderUrl
import com.oplus.stability.OplusStabilityManager
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class OppoCrashMonitorTest {
    /**
     * One server per test instance; setUp starts it and queues a single reply.
     */
    private val server = MockWebServer()

    /** The vendor's capability provider: grants the auth through the messenger it is handed. */
    class CapabilityProvider : ContentProvider() {
        override fun call(method: String, arg: String?, extras: Bundle?): Bundle {
            val reply = Message.obtain().apply { data = Bundle().apply { putInt("result_code", 1001) } }
            // The grant goes back as a message with result_code 1001 to the binder passed under
            // "callback", not as the call's return value.
            Messenger(extras!!.getBinder("callback")).send(reply)
            // The call itself returns result_code 0.
            return Bundle().apply { putInt("result_code", 0) }
        }

        override fun onCreate() = true
        override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?) = null
        override fun getType(uri: Uri) = null
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
    }

    @Before
    fun setUp() {
        server.start()
        server.enqueue(MockResponse().setBody("{}"))
        // Uploads go to the mock server; tearDown resets the base URL to null.
        UploaderUrl.sBaseUrl = server.url("/").toString()
        // Registered under the authority the monitor calls, so its call reaches
        // CapabilityProvider.
        Robolectric.setupContentProvider(CapabilityProvider::class.java, "com.oplus.ocs.out.OpenCapabilityThirdProvider")
    }

    @After
    fun tearDown() {
        UploaderUrl.sBaseUrl = null
        server.shutdown()
    }

    @Test
    fun authorisedMonitorSavesAndUploadsTheSystemsLastJavaCrash() {
        val record = JSONObject()
            .put("crash_type", "JAVA").put("pid", 4321).put("process_name", "app")
            .put("crash_info", JSONObject().put("crash_time", 1700000000000L).put("data", "java.lang.IllegalStateException: boom"))
        // The record the system reports: type, pid, process name, and crash_info holding
        // crash_time and data.
        OplusStabilityManager.lastErrorInfo = record.toString()
        val app = RuntimeEnvironment.getApplication()

        OppoCrashMonitor.getInstance().start(app)
        // the auth reply arrives on the main looper; the fetch runs on the work thread 500 ms later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))

        // Waits up to 5 seconds, because the upload is made off the test thread.
        val upload = server.takeRequest(5, TimeUnit.SECONDS)
        assertNotNull("the crash is uploaded", upload)
        // A JAVA record is uploaded to the java collect path.
        assertEquals("/monitor/collect/c/java", upload!!.requestUrl!!.encodedPath)
        val body = upload.body.readUtf8()
        assertTrue(body.contains("java.lang.IllegalStateException: boom"))
        // The upload body carries the record's data and is_from_oppo set to 1.
        assertTrue(body.contains("\"is_from_oppo\":1"))
        // The saved file name is crash_time then crash_type: 1700000000000 and JAVA give
        // 1700000000000_JAVA_crash.json under filesDir/manufacturer.
        assertTrue(File(app.filesDir, "manufacturer/1700000000000_JAVA_crash.json").exists())
    }

    @Test
    fun aRecordAlreadySavedIsNotUploadedAgain() {
        OplusStabilityManager.lastErrorInfo = JSONObject()
            .put("crash_type", "ANR").put("pid", 4321)
            .put("crash_info", JSONObject().put("crash_time", 1700000001000L).put("data", "main blocked"))
            .toString()
        val app = RuntimeEnvironment.getApplication()

        // The same record goes through two starts, each given 600 ms on the main looper.
        repeat(2) {
            OppoCrashMonitor.getInstance().start(app)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        }

        assertNotNull(server.takeRequest(5, TimeUnit.SECONDS))
        // No second request arrives within a second, because the second start finds the record the
        // first one saved and skips the upload.
        assertNull("the second start finds the saved record", server.takeRequest(1, TimeUnit.SECONDS))
    }
}
