/*
 * Checks that an object registered with the leak watcher and never released shows up in the dumped
 * leak file. The manager is registered as the leak service, the object is watched and a check is
 * started. dumpLeakObject is then called repeatedly until leak_object.txt appears, so the test
 * does not depend on the check having finished when checkLeakObject returns.
 */
package com.bytedance.crash.leak

import com.bytedance.crash.LeakService
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LeakWatchManagerTest {
    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * A dedicated class, so its name in the report can only come from this test's object.
     */
    private class Retained

    @Test
    fun watchedObjectThatIsNotCollectedIsReported() {
        LeakService.registerService(LeakWatchManager.getInstance())
        val retained = Retained()
        LeakService.getLeakWatcher().addWatch(retained)

        LeakWatchManager.getInstance().checkLeakObject()
        val dir = tmp.newFolder()
        val file = File(dir, "leak_object.txt")
        // Polls every 20 ms for at most 30 seconds; if the file never appears, reading it below
        // throws and fails the test.
        val deadline = System.currentTimeMillis() + 30_000
        while (!file.exists() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            LeakWatchManager.getInstance().dumpLeakObject(dir)
        }

        val leaks = JSONObject(file.readText()).getJSONArray("leak_objects")
        assertEquals(Retained::class.java.name, leaks.getJSONObject(0).getString("leak_object_name"))
        // Keeps retained strongly reachable until this point, so it cannot be collected before the
        // dump reports it.
        java.lang.ref.Reference.reachabilityFence(retained)
    }
}
