/*
 * Opens a chat the way a user does: it builds the task list screen, waits for a row by its title,
 * taps it, and builds the chat screen from the intent the tap started. The returned controller is
 * already set up, and the caller must destroy it.
 */
package com.bytedance.trae.conversation

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.trae.awaitOnMain
import com.bytedance.trae.home.TaskActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The chat screen the task list opens when the row titled [title] is tapped. */
fun openChatFromTaskList(title: String): ActivityController<ConversationActivity> {
    val home = Robolectric.buildActivity(TaskActivity::class.java).setup().get()
    awaitTaskRow(home, title).performClick()
    // Awaited rather than read once, so a start that happens after the click returns is still
    // caught.
    val intent: Intent = awaitOnMain("chat intent") { shadowOf(home).nextStartedActivity }
    return Robolectric.buildActivity(ConversationActivity::class.java, intent).setup()
}

/** The row titled [title] once the task list of [home] shows it. */
fun awaitTaskRow(home: TaskActivity, title: String): View {
    val list = home.requireViewById<RecyclerView>(com.bytedance.trae.home.R.id.rv_tasks)
    // Only children attached to the RecyclerView are searched, so the row must be laid out; a row
    // scrolled out of view keeps this waiting until it times out.
    return awaitOnMain("row $title") {
        (0 until list.childCount).map(list::getChildAt)
            .firstOrNull { it.findViewById<TextView>(com.bytedance.trae.home.R.id.tv_title)?.text?.toString() == title }
    }
}
