/*
 * Drives the real chat screen against an in-process backend and checks what the first task request
 * carries. One test starts a chat from a My Space item's menu and expects the query to hold the
 * document item first and the typed text second. The other starts a chat through an intent that
 * carries a quick-create context, and expects the request's device and folder fields to come from
 * that context. Both go through send, which types fixed text, taps send and waits for the backend
 * to record a created task. Every chat built is kept so tearDown can destroy it before the backend
 * shuts down.
 */
package com.bytedance.trae.conversation

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.bytedance.trae.awaitOnMain
import com.bytedance.trae.backend.LocalBackend
import com.bytedance.trae.backend.MySpaceRoutes.Artifact
import com.bytedance.trae.home.TaskActivity
import com.bytedance.trae.kmp.home.myspace.click
import com.bytedance.trae.kmp.home.myspace.closeHomes
import com.bytedance.trae.kmp.home.myspace.openMySpace
import com.bytedance.trae.kmp.home.myspace.startSignedInForCompose
import com.bytedance.trae.kmp.home.myspace.tags
import com.bytedance.trae.kmp.home.myspace.waitFor
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode

/** What a new conversation starts with: My Space's document, a project group's computer and folder. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ConversationStartContextTest {
    /**
     * Started when the test instance is built, so each test gets its own backend; tearDown shuts
     * it down last, after the screens using it are gone.
     */
    private val backend = LocalBackend().start()
    /**
     * Every chat screen a test builds, so tearDown can pause, stop and destroy each one before the
     * backend goes away.
     */
    private val chats = mutableListOf<ActivityController<ConversationActivity>>()

    @Before
    fun setUp() = startSignedInForCompose(backend)

    @After
    fun tearDown() {
        // Screens come down first, so none is still running when closeHomes runs and the server
        // stops.
        chats.forEach { it.pause().stop().destroy() }
        closeHomes()
        backend.shutdown()
    }

    @Test
    fun myspacesStartNewChatSendsTheDocumentWithTheTypedText() {
        // The artifact's path is the document link and its medium type picks the item type; the
        // test expects both to come back in the first query item.
        backend.mySpace.add(Artifact("d1", "Plan", "", mtime = 1_000, sessionId = "", path = "https://example.feishu.cn/docx/d1", mediumType = "feishu_doc"))
        val page = openMySpace()
        // The menu button's tag is built from the artifact title, so this waits until the list has
        // rendered the Plan row.
        waitFor(page) { "cmp_my_space_more_Plan" in tags(page) }
        click(page.requireView(), "cmp_my_space_more_Plan")
        click(page.requireView(), "Start new chat")
        // The activity that My Space started is taken from the shadow and built for real, so the
        // chat receives exactly the intent the menu produced.
        val chat = Robolectric.buildActivity(ConversationActivity::class.java, shadowOf(page.requireActivity()).nextStartedActivity).setup().also(chats::add).get()

        // The query field is itself a JSON string that holds an array, so it is parsed a second
        // time; the expected array has two objects, the document item and then the text item.
        val items = JsonParser.parseString(send(chat).getAsJsonObject("initial_message").get("query").asString).asJsonArray.map { it.asJsonObject }
        assertEquals(listOf("feishu_doc", "text"), items.map { it.get("type").asString })
        assertEquals(listOf("https://example.feishu.cn/docx/d1", "Plan"), listOf("url", "title").map { items[0].getAsJsonObject("data").get(it).asString })
        assertEquals("Summarize it", items[1].getAsJsonObject("data").get("content").asString)
    }

    @Test
    fun aProjectsQuickCreateContextRunsTheTaskOnItsComputerAndFolder() {
        backend.tasks.addCli("mac-1", "Work Mac")
        val home = Robolectric.buildActivity(TaskActivity::class.java).setup().get()
        // as the task list's project quick create starts a chat with no conversation of its own to inherit
        home.startActivity(
            Intent().setClassName(home, ConversationActivity::class.java.name)
                .putExtra("extra_enter_from", "task_list")
                .putExtra("extra_project_quick_create_context", ProjectQuickCreateContext("mac-1", "local", "/Users/dev/shop-app")),
        )
        val chat = Robolectric.buildActivity(ConversationActivity::class.java, shadowOf(home).nextStartedActivity).setup().also(chats::add).get()
        // The location picker shows the computer's display name once the context is applied;
        // waiting for it keeps the request from being sent before the device is set.
        awaitOnMain("location") { chat.requireViewById<TextView>(R.id.tv_picker_location).text.toString().takeIf { it == "Work Mac" } }

        val task = send(chat)
        // The three fields match the context's arguments in order: device id, device type, folder.
        assertEquals(listOf("mac-1", "local", "/Users/dev/shop-app"), listOf("device_id", "device_type", "work_space_dir").map { task.get(it).asString })
    }

    /**
     * Appends rather than replaces, then waits for the last task the backend recorded; each test
     * has a fresh backend, so that task is the one this click made.
     */
    private fun send(chat: ConversationActivity): JsonObject {
        chat.requireViewById<EditText>(R.id.et_input).append("Summarize it")
        chat.requireViewById<View>(R.id.btn_send).performClick()
        return awaitOnMain("task") { backend.conversation.createdTasks.lastOrNull() }
    }
}
