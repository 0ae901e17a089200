/*
 * Checks that the confirm-task, report-message and sub-task-result calls made through safeCall
 * reach a local backend, and that a token the backend no longer accepts turns a call into an error
 * result. The backend is built with each test instance and shut down after each test. signInWith
 * must run before any call so that requests carry a token the backend knows.
 */
package com.bytedance.trae.im.service

import com.bytedance.trae.backend.LocalBackend
import com.bytedance.trae.network.response.HttpDataResult
import com.bytedance.trae.signInWith
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TaskApisTest {
    /**
     * Started while the test instance is built, so every test method gets a fresh backend;
     * tearDown shuts it down.
     */
    private val backend = LocalBackend().start()

    @After
    fun tearDown() = backend.shutdown()

    @Test
    fun confirmReportAndSubTaskResultReachTheBackend() = runBlocking {
        signInWith(backend)

        val confirmed = IConfirmTaskApi.safeCall {
            it.confirmTask(ConfirmTaskRequest("c1", "task1", "plan1", "run_command", "approve", null))
        }
        assertTrue(confirmed is HttpDataResult.Success)
        // The backend records confirmations by confirmation id; single() fails if this one call
        // was recorded zero times or more than once.
        assertEquals("approve", backend.confirmations.getValue("c1").single().get("decision").asString)

        // Both requests are sent with default-built bodies, and the size checks below only count
        // how many arrived.
        assertTrue(IReportMessageApi.safeCall { reportMessage(ReportMessageRequest()) } is HttpDataResult.Success)
        assertTrue(ISubTaskResultApi.safeCall { postSubTaskResult(SubTaskResultRequest()) } is HttpDataResult.Success)
        assertEquals(1, backend.messageReports.size)
        assertEquals(1, backend.subTaskResults.size)

        // a token the backend does not accept: the call fails with the HTTP error mapped to -1000
        backend.validTokens.clear()
        // The same confirmation id is sent again, now without a valid token, so only the rejection
        // path is exercised.
        val rejected = IConfirmTaskApi.safeCall {
            it.confirmTask(ConfirmTaskRequest("c1", "task1", "plan1", "run_command", "reject", null))
        }
        assertEquals(-1000, (rejected as HttpDataResult.Error).code)
    }
}
