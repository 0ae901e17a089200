/*
 * Checks two process facts added to a crash report: MapsInfo flags no VMA leak for this test
 * process, and ProcessGroupInfo counts at least one child of the current pid.
 * ProcessGroupInfo.dump runs first, on the same directory that pushTo is later given.
 */
package com.bytedance.crash.dumper

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MapsInfoTest {
    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun crashReportFlagsNoVmaLeakForThisProcess() {
        val header = JSONObject()
        MapsInfo(tmp.root).pushToFilter(header)
        // vma_leak is stored as the string "false", not as a JSON boolean.
        assertEquals("false", header.getJSONObject("filters").getString("vma_leak"))
    }

    @Test
    fun processGroupCountsAChildOfThisProcess() {
        // A real child process that stays alive for 30 seconds, so it exists while the group is
        // dumped and counted.
        val child = ProcessBuilder("sleep", "30").start()
        try {
            ProcessGroupInfo.dump(tmp.root)
            val crashInfo = JSONObject()
            // The header's pid is this JVM's own, so the child started above belongs to it.
            ProcessGroupInfo.pushTo(JSONObject().put("pid", ProcessHandle.current().pid()), crashInfo, tmp.root)
            assertTrue(crashInfo.toString(), crashInfo.getInt("npth_pgrp_child_count") >= 1)
        } finally {
            // Destroys the child and waits up to 5 seconds, so it does not outlive the test.
            child.destroy()
            child.waitFor(5, TimeUnit.SECONDS)
        }
    }
}
