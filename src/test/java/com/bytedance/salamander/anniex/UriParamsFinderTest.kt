/*
 * Checks which monitor ids findSchemaQueryParams takes from a schema's query: the bdhm_-prefixed
 * parameters, keyed with the prefix dropped, while other parameters such as url are ignored.
 */
package com.bytedance.salamander.anniex

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UriParamsFinderTest {

    @Test
    fun monitorIdsAreTakenFromTheSchemaQuery() {
        assertEquals(
            mapOf("bid" to "b1", "pid" to "p9"),
            findSchemaQueryParams("app://webview?url=x&bdhm_bid=b1&bdhm_pid=p9")
        )
        // An empty value is left out rather than kept as an empty string; a mailto URI and null
        // both give an empty map.
        assertEquals(mapOf("pid" to "p9"), findSchemaQueryParams("app://webview?bdhm_bid=&bdhm_pid=p9"))
        assertEquals(emptyMap<String, String>(), findSchemaQueryParams("mailto:a@b.c?bdhm_bid=b1"))
        assertEquals(emptyMap<String, String>(), findSchemaQueryParams(null))
    }
}
