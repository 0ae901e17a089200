/*
 * Checks that the app's string resources resolve under Robolectric by reading the app name through
 * R.
 */
package com.bytedance.trae

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ResourcesTest {
    @Test
    fun readsResourceThroughFirstCommitId() {
        val context = RuntimeEnvironment.getApplication()
        assertEquals("Agent", context.getString(R.string.app_name))
    }
}
