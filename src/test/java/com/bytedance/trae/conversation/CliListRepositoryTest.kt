/*
 * Checks that refreshing the discoverable devices keeps completing while another collector of the
 * catalog updates sits suspended after its first item. The collector is launched on the IO
 * dispatcher and cancelled in finally. Each of twelve refreshes must return within 30 seconds and
 * list the single registered CLI by name.
 */
package com.bytedance.trae.conversation

import com.bytedance.trae.backend.LocalBackend
import com.bytedance.trae.signInStored
import com.bytedance.trae.startConsented
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CliListRepositoryTest {
    private val backend = LocalBackend().start()

    @After
    fun tearDown() = backend.shutdown()

    @Test
    fun aCollectorThatNoLongerRunsDoesNotHoldUpTheDevicePicker() = runBlocking {
        startConsented()
        signInStored(backend, "u1")
        // The CLI is registered with a registered_at property; the picker must list it under its
        // name.
        backend.tasks.addCli("d1", "My Mac").addProperty("registered_at", "2026-12-01T00:00:00Z")
        val repository = CliListRepository()
        repository.activateAccount("u1")
        // A screen's collector whose thread stopped running: it takes one update and never asks for the next.
        val stalled = GlobalScope.launch(Dispatchers.IO, CoroutineStart.UNDISPATCHED) { repository.cliCatalogUpdates.collect { awaitCancellation() } }
        try {
            // Twelve refreshes in a row, each bounded by a 30-second timeout, so a refresh held up
            // by the stalled collector fails the test instead of hanging it.
            repeat(12) {
                val devices = withTimeout(30_000) { repository.refreshDiscoverableDevices() }.devices
                assertEquals(listOf("My Mac"), devices.map { it.name })
            }
        } finally {
            stalled.cancel()
        }
    }
}
