/*
 * Tests the multipart uploader against the local backend. A form field, a file part with its own
 * header, and a text part sent as a file must each arrive as a separate part. The uploader's extra
 * headers must be on the request, and the backend's success body must come back. A second test
 * sends to a backend that has been shut down and checks that the failure is returned as a response
 * instead of a thrown exception.
 */
package com.bytedance.apm.impl

import com.bytedance.apm.ApmContext
import com.bytedance.trae.backend.LocalBackend
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File

class TTNetMultipartUploaderTest {
    @Test
    fun theMultipartUploadReachesTheBackendWithItsParts() {
        val backend = LocalBackend().start()
        try {
            val file = File.createTempFile("trace", ".log").apply { writeText("stack lines"); deleteOnExit() }
            // This header map goes on the HTTP request itself, not on the individual parts.
            val uploader = ApmContext.buildMultipartUploader(
                backend.url(LocalBackend.MONITOR_FILE_UPLOAD), "UTF-8", false, mapOf("X-Aid" to "1"),
            )
            uploader.addFormField("scene", "anr")
            uploader.addFilePart("file", file, file.name, mapOf("X-Tag" to "main"))
            // A string part still gets a filename, equal to its field name.
            uploader.addFilePart("extra.txt", "more text", "UTF-8", null)

            val response = uploader.finish()

            assertEquals(200, response.statusCode)
            assertEquals("""{"message":"success"}""", String(response.responseBytes))
            assertEquals("1", backend.takeRequest().getHeader("X-Aid"))
            // Parts are keyed by their Content-Disposition, so a missing or renamed part makes
            // getValue fail.
            val parts = backend.monitorUploads.single().associate { (headers, text) ->
                headers["Content-Disposition"]!! to (headers to text)
            }
            assertEquals("anr", parts.getValue("form-data; name=\"scene\"").second)
            val filePart = parts.getValue("form-data; name=\"file\"; filename=\"${file.name}\"")
            assertEquals("stack lines", filePart.second)
            assertEquals("main", filePart.first["X-Tag"])
            assertEquals("more text", parts.getValue("form-data; name=\"extra.txt\"; filename=\"extra.txt\"").second)
        } finally {
            backend.shutdown()
        }
    }

    @Test
    fun aFailedUploadComesBackAsTheLocalFailureStatus() {
        val backend = LocalBackend().start()
        val url = backend.url(LocalBackend.MONITOR_FILE_UPLOAD)
        // Shutting down before sending leaves nothing listening at the URL, so the request fails
        // locally.
        backend.shutdown()
        val uploader = TTNetMultipartUploader(url, "UTF-8", false, null)
        uploader.addFormField("scene", "anr")

        val response = uploader.finish()

        // The uploader reports a local failure as status 100001, with the exception in a JSON
        // body.
        assertEquals(100001, response.statusCode)
        assertTrue(JSONObject(String(response.responseBytes)).has("exception"))
    }
}
