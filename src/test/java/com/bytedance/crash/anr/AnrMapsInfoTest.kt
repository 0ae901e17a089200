/*
 * Checks that AnrMapsInfo reads the memory maps of the process running the test and writes them
 * into an ANR report header. Per-type sizes go under tagged_maps_size and summary entries go under
 * filters. Both push methods write into the same header object.
 */
package com.bytedance.crash.anr

import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AnrMapsInfoTest {
    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun anrReportGetsTheProcessMemoryMapsInBuckets() {
        // The header already holds an rss value, as a report would, before the maps are pushed
        // into it.
        val header = JSONObject().put("rss", 512L * 1024)
        val maps = AnrMapsInfo(tmp.root)
        maps.pushToCrashBody(header)
        maps.pushToFilter(header)

        val sizes = header.getJSONArray("tagged_maps_size")
        val types = (0 until sizes.length()).map { sizes.getJSONObject(it).getString("type") }
        // this JVM maps system libraries and has a native heap and stacks
        assertTrue(types.toString(), types.containsAll(listOf("SYSTEM", "NATIVE_HEAP", "STACK")))
        val filters = header.getJSONObject("filters")
        assertTrue(filters.has("mem_pss_reason"))
        assertTrue(filters.getString("ess_classified_system").endsWith("MB"))
    }
}
