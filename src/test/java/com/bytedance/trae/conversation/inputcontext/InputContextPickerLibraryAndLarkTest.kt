/*
 * Checks the input-context picker over three sources: a session's artifacts, documents and
 * contacts, all seeded on the in-process backend. Each picker opens with everything listed,
 * narrows as a query is typed, and lists everything again when the query is cleared. A tapped row
 * is reported as a ContextItem into the shared picked list, and the test checks that list's last
 * entry.
 */
package com.bytedance.trae.conversation.inputcontext

import androidx.fragment.app.FragmentActivity
import com.bytedance.trae.backend.LocalBackend
import com.bytedance.trae.signInWith
import com.bytedance.trae.startConsented
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InputContextPickerLibraryAndLarkTest {
    private val backend = LocalBackend().start()

    @Before
    fun setUp() {
        startConsented()
        signInWith(backend)
    }

    @After
    fun tearDown() = backend.shutdown()

    @Test
    fun artifactsLarkDocsAndContactsAreSearchedAndAnEmptySearchListsThemAll() {
        // Both artifacts belong to session-1, the same session the library picker's scope names
        // below, so both are listed.
        backend.inputContext.addArtifact("session-1", "a1", "report.md", "docs/report.md")
        backend.inputContext.addArtifact("session-1", "a2", "chart.png", "img/chart.png", "image/png", "image")
        backend.inputContext.addLarkDocument("d1", "Release plan")
        backend.inputContext.addLarkDocument("d2", "Budget", type = "sheet")
        backend.inputContext.addLarkContact("ou_1", "Alice")
        // A group contact; the pick below expects its content type to be group.
        backend.inputContext.addLarkContact("oc_2", "Mobile team", group = true)
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // Shared by all three pickers, so each check reads the newest entry.
        val picked = mutableListOf<ContextItem>()

        val library = openPicker(activity, ContextSource.LIBRARY, InputContextPickerRequestScope(remoteSessionId = "session-1"), picked)
        assertEquals(listOf("report.md", "chart.png"), rowTitles(library))
        search(library, "chart")
        // Rows are awaited rather than read at once, because the list updates only after the
        // search returns.
        awaitRows(library) { it == listOf("chart.png") }
        search(library, "")
        awaitRows(library) { it == listOf("report.md", "chart.png") }
        row(library, "report.md").performClick()
        assertEquals("docs/report.md", picked.last().selection!!.path)

        val docs = openPicker(activity, ContextSource.LARK_DOCS, InputContextPickerRequestScope(), picked)
        assertEquals(listOf("Release plan", "Budget"), rowTitles(docs))
        row(docs, "Budget").performClick()
        // Budget was added with the sheet type, so its URL carries the sheet path segment and the
        // id d2.
        assertEquals("https://docs.example.com/sheet/d2", picked.last().selection!!.url)

        val contacts = openPicker(activity, ContextSource.LARK_CONTACTS, InputContextPickerRequestScope(), picked)
        search(contacts, "ali")
        awaitRows(contacts) { it == listOf("Alice") }
        search(contacts, "")
        awaitRows(contacts) { it == listOf("Alice", "Mobile team") }
        row(contacts, "Mobile team").performClick()
        assertEquals("group", picked.last().selection!!.contentType)
        // A group is still picked as the contact kind; only its content type differs.
        assertEquals(InputContextSelectionKind.LARK_CONTACT, picked.last().selection!!.kind)
    }
}
