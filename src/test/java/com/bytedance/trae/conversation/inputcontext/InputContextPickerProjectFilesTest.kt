/*
 * Exercises the project-files picker sheet against a local backend in three cases: a device
 * workspace reached through the add-to-chat menu, a listing that fails and is retried, and
 * repository and session trees. Each test seeds the backend's input-context store, builds a bare
 * FragmentActivity, opens the sheet and clicks rows found by their titles. Listings arrive
 * asynchronously, so every folder click is followed by awaitRows before the next row is read.
 * Picks reach the shared `picked` list through the sheet's onSelection callback, which is why the
 * asserts read `single()` first and `last()` afterwards.
 */
package com.bytedance.trae.conversation.inputcontext

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.fragment.app.FragmentActivity
import com.bytedance.trae.backend.LocalBackend
import com.bytedance.trae.conversation.R
import com.bytedance.trae.signInWith
import com.bytedance.trae.startConsented
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InputContextPickerProjectFilesTest {
    /**
     * The backend starts when the instance is built, so it is already running when setUp signs in
     * against it. JUnit builds a fresh instance for each test, so each test gets its own backend,
     * and tearDown shuts it down.
     */
    private val backend = LocalBackend().start()

    @Before
    fun setUp() {
        // Consent is given before signing in, and setUp keeps that order.
        startConsented()
        signInWith(backend)
    }

    @After
    fun tearDown() = backend.shutdown()

    @Test
    fun aFolderIsOpenedAndAFileAndAFolderArePickedFromTheDeviceWorkspace() {
        // The files are seeded before any sheet exists, so the first listing already sees them.
        // The device id and the folder must match the scope that open() passes. The root then
        // holds the folder "src" and the file "README.md".
        backend.inputContext.addWorkspaceFiles("cli-1", "/home/me/repo", "README.md", "src/app/Main.kt", "src/util/Text.kt")
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val picked = mutableListOf<ContextItem>()
        // the "+" menu lists the sources; its project row opens the picker the host shows
        val menu = AddToChatBottomSheet.newInstance(ContextRuntime.WORK, emptySet(), "repo")
        var sheet: InputContextPickerBottomSheet? = null
        // Only the OpenPicker intent opens a sheet. The sheet is captured so the test can check
        // that the row click really reached the host.
        menu.onIntent = { intent -> if (intent is InputContextRootIntent.OpenPicker) sheet = open(activity, picked) }
        menu.show(activity.supportFragmentManager, "add_to_chat")
        // Idling commits the fragment transaction; without it requireView below would throw.
        shadowOf(Looper.getMainLooper()).idle()
        val sources = menu.requireView().findViewById<RecyclerView>(R.id.rv_sources)!!
        // The RecyclerView creates children only after it is measured and laid out, and until then
        // childCount stays 0. The 1080 by 1920 frame leaves room for every row.
        sources.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        sources.layout(0, 0, 1080, 1920)
        val rows = (0 until sources.childCount).map { sources.getChildAt(it) }
        // no account is signed in, so Lark contacts (consumer and internal accounts only) stay off the menu
        assertEquals(listOf("Files in repo", "Library", "Lark docs"), rows.map { it.findViewById<TextView>(R.id.tv_source_title)!!.text.toString() })
        // The first row is the project row. Its click fires OpenPicker, and the open() call inside
        // that handler waits for the sheet's first rows before returning.
        rows.first().performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val picker = checkNotNull(sheet)
        // Folders come before files. By plain text order "README.md" would sort ahead of "src", so
        // this order proves that folders are grouped first.
        assertEquals(listOf("src", "README.md"), rowTitles(picker))
        row(picker, "src").performClick()
        // Each folder click starts a new listing. awaitRows waits until the children replace the
        // old rows; otherwise row() could click a stale view.
        awaitRows(picker) { it == listOf("app", "util") }
        row(picker, "app").performClick()
        awaitRows(picker) { it == listOf("Main.kt") }
        row(picker, "Main.kt").performClick()
        // A file click must add exactly one item, and single() fails on none or on duplicates.
        val file = picked.single().selection!!
        assertEquals(InputContextSelectionKind.FILE, file.kind)
        // The path is the scope's workspace folder joined with the relative path: "/home/me/repo"
        // plus "/" plus "src/app/Main.kt".
        assertEquals("/home/me/repo/src/app/Main.kt", file.path)
        assertEquals("src/app/Main.kt", file.relatePath)

        // a folder is picked with its radio instead of being opened
        val again = open(activity, picked)
        // A click on the radio indicator, not on the row, selects the folder itself instead of
        // opening it.
        row(again, "src").findViewById<View>(R.id.radio_indicator)!!.performClick()
        val folder = picked.last().selection!!
        assertEquals(InputContextSelectionKind.FOLDER, folder.kind)
        assertEquals("src", folder.relatePath)
    }

    @Test
    fun aFailedListingShowsTheErrorAndItsRetryLoadsTheFolder() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // Nothing is seeded for cli-2, so the sheet's first listing fails.
        val sheet = InputContextPickerBottomSheet.newInstance(
            ContextSource.PROJECT_FILES,
            ContextRuntime.WORK,
            InputContextPickerRequestScope(deviceId = "cli-2", workspaceFolder = "/home/me/notes"),
        )
        sheet.show(activity.supportFragmentManager, "picker")
        // This yields the message only while the state container is visible, and null otherwise,
        // so the loop below waits for the error state to appear.
        val message = { sheet.view?.takeIf { it.findViewById<View>(R.id.state_container)!!.visibility == View.VISIBLE }?.findViewById<TextView>(R.id.state_message)?.text?.toString() }
        // The deadline is 30 seconds of wall-clock time. The 20 ms sleeps give work off the main
        // thread time to finish between idles.
        val deadline = System.currentTimeMillis() + 30_000
        while (message() == null) {
            check(System.currentTimeMillis() < deadline) { "no error shown" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals("Failed to load, check the network and retry", message())

        // The folder is seeded only after the failure has been shown, so only the retry's request
        // can succeed.
        backend.inputContext.addWorkspaceFiles("cli-2", "/home/me/notes", "README.md")
        // state_action is the error state's button. Clicking it loads the same folder again.
        sheet.requireView().findViewById<TextView>(R.id.state_action)!!.performClick()
        awaitRows(sheet) { it == listOf("README.md") }
    }

    @Test
    fun filesArePickedFromARepositoryTreeAndASessionTreeBehindTheExplorer() {
        // the explorer the server names is https; the backend stand-in's end-to-end override brings its requests here
        backend.inputContext.addRepositoryFiles("acme/shop", "main", "README.md", "src/Main.kt")
        backend.inputContext.addSessionFiles("s-1", "notes/todo.md", "plan.md")
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val picked = mutableListOf<ContextItem>()

        // openPicker has already waited for non-empty rows, so the titles can be read at once.
        val repo = openPicker(activity, ContextSource.PROJECT_FILES, InputContextPickerRequestScope(gitRepo = "acme/shop", gitRef = "main"), picked)
        assertEquals(listOf("src", "README.md"), rowTitles(repo))
        row(repo, "src").performClick()
        awaitRows(repo) { it == listOf("Main.kt") }
        row(repo, "Main.kt").performClick()
        // Kind and relative path are compared as one pair.
        assertEquals(InputContextSelectionKind.FILE to "src/Main.kt", picked.single().selection!!.let { it.kind to it.relatePath })

        // picked still holds the repository pick, which is why this part reads last().
        val session = openPicker(activity, ContextSource.PROJECT_FILES, InputContextPickerRequestScope(remoteSessionId = "s-1"), picked)
        assertEquals(listOf("notes", "plan.md"), rowTitles(session))
        row(session, "notes").findViewById<View>(R.id.radio_indicator)!!.performClick()
        assertEquals(InputContextSelectionKind.FOLDER to "notes", picked.last().selection!!.let { it.kind to it.relatePath })
    }

    /**
     * Both sheets in the first test share this scope, and it must match the device and folder
     * seeded there.
     */
    private fun open(activity: FragmentActivity, picked: MutableList<ContextItem>) = openPicker(
        activity, ContextSource.PROJECT_FILES, InputContextPickerRequestScope(deviceId = "cli-1", workspaceFolder = "/home/me/repo"), picked,
    )
}
