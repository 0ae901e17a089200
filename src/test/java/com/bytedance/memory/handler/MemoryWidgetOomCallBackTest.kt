/*
 * Drives the OOM crash callback through two OutOfMemoryErrors and checks the report states it
 * sends, in order. The callback reports through MemoryApi's ITeaReport and marks a pending heap
 * dump through DumpFileProvider, so both singletons are initialised before the first crash reaches
 * it.
 */
package com.bytedance.memory.handler

import com.bytedance.crash.CrashType
import com.bytedance.memory.api.MemoryApi
import com.bytedance.memory.dump.DumpFileProvider
import com.bytedance.memory.model.ITeaReport
import com.bytedance.memory.model.MemoryWidgetConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MemoryWidgetOomCallBackTest {

    @Test
    fun oomDumpsTheHeapOnceAndKeepsThePendingDump() {
        val states = mutableListOf<Any?>()
        MemoryApi.getInstance().init(MemoryWidgetConfig(ITeaReport { _, data -> states += data["state"] }))
        DumpFileProvider.getInstance().init(RuntimeEnvironment.getApplication())
        val callback = MemoryWidgetOomCallBack()

        callback.onCrash(CrashType.JAVA, OutOfMemoryError(), Thread.currentThread(), 1000L)
        assertTrue(DumpFileProvider.getInstance().pendingHeapMarkFileExist())
        callback.onCrash(CrashType.JAVA, OutOfMemoryError(), Thread.currentThread(), 2000L)

        // The second crash, with the pending mark still on disk, adds "hasDumpFile" instead of
        // another "oomDump", so the heap is dumped once.
        assertEquals(listOf("oomDump", "hasDumpFile"), states)
    }
}
