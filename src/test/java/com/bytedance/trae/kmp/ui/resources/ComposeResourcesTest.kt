/*
 * Reads strings and a drawable through the generated Res accessors of three modules (the shared
 * UI, the artifacts and the home module). The check is that the resource files resolve to the
 * expected English texts. One string is formatted with an argument, and the drawable is checked by
 * its raw bytes to be vector XML.
 */
package com.bytedance.trae.kmp.ui.resources

import com.bytedance.trae.home.generated.resources.cmp_automation_branch
import com.bytedance.trae.home.generated.resources.cmp_ic_my_space_pinned
import com.bytedance.trae.kmp.artifacts.generated.resources.trae_html_artifact_copy_link
import com.bytedance.trae.kmp.ui.generated.resources.Res
import com.bytedance.trae.kmp.ui.generated.resources.trae_attachment_retry_accessibility
import com.bytedance.trae.kmp.ui.generated.resources.trae_common_loading
import kotlinx.coroutines.runBlocking
import org.jetbrains.compose.resources.AndroidContextProvider
import org.jetbrains.compose.resources.getDrawableResourceBytes
import org.jetbrains.compose.resources.getString
import org.jetbrains.compose.resources.getSystemResourceEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import com.bytedance.trae.home.generated.resources.Res as HomeRes
import com.bytedance.trae.kmp.artifacts.generated.resources.Res as ArtifactsRes

@RunWith(RobolectricTestRunner::class)
class ComposeResourcesTest {
    @Test
    fun generatedAccessorsReadTheComposeResourcesFiles() = runBlocking {
        // The manifest's provider hands the library its context, as on a device.
        Robolectric.setupContentProvider(AndroidContextProvider::class.java)
        assertEquals("Loading…", getString(Res.string.trae_common_loading))
        // The single argument fills the string's placeholder, giving "Retry a.png".
        assertEquals("Retry a.png", getString(Res.string.trae_attachment_retry_accessibility, "a.png"))
        assertEquals("Copy link", getString(ArtifactsRes.string.trae_html_artifact_copy_link))
        assertEquals("Branch", getString(HomeRes.string.cmp_automation_branch))
        val icon = getDrawableResourceBytes(getSystemResourceEnvironment(), HomeRes.drawable.cmp_ic_my_space_pinned)
        // String(bytes) decodes as UTF-8; finding "<vector" shows the raw XML file was returned,
        // not a rendered image.
        assertTrue(String(icon).contains("<vector"))
    }
}
