package com.bytedance.trae.conversation.inputcontext

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.bytedance.trae.backend.LocalBackend
import com.bytedance.trae.conversation.R
import com.bytedance.trae.platform.api.ISdkCommonHttp
import com.bytedance.trae.startConsented
import com.ss.android.ugc.aweme.framework.services.ServiceManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InputContextPickerProjectFilesTest {
    private val backend = LocalBackend().start()

    @Before
    fun setUp() {
        startConsented()
        backend.validTokens += "t1"
        ServiceManager.get().registerService(ISdkCommonHttp::class.java, object : ISdkCommonHttp {
            override fun getToken() = "t1"
        })
    }

    @After
    fun tearDown() = backend.shutdown()

    @Test
    fun aFolderIsOpenedAndAFileAndAFolderArePickedFromTheDeviceWorkspace() {
        backend.inputContext.addWorkspaceFiles("cli-1", "/home/me/repo", "README.md", "src/app/Main.kt", "src/util/Text.kt")
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val picked = mutableListOf<ContextItem>()
        val sheet = open(activity, picked)

        assertEquals(listOf("src", "README.md"), rowTitles(sheet))
        row(sheet, "src").performClick()
        awaitRows(sheet) { it == listOf("app", "util") }
        row(sheet, "app").performClick()
        awaitRows(sheet) { it == listOf("Main.kt") }
        row(sheet, "Main.kt").performClick()
        val file = picked.single().selection!!
        assertEquals(InputContextSelectionKind.FILE, file.kind)
        assertEquals("/home/me/repo/src/app/Main.kt", file.path)
        assertEquals("src/app/Main.kt", file.relatePath)

        // a folder is picked with its radio instead of being opened
        val again = open(activity, picked)
        row(again, "src").findViewById<View>(R.id.radio_indicator)!!.performClick()
        val folder = picked.last().selection!!
        assertEquals(InputContextSelectionKind.FOLDER, folder.kind)
        assertEquals("src", folder.relatePath)
    }

    private fun open(activity: FragmentActivity, picked: MutableList<ContextItem>) = openPicker(
        activity, ContextSource.PROJECT_FILES, InputContextPickerRequestScope(deviceId = "cli-1", workspaceFolder = "/home/me/repo"), picked,
    )
}
