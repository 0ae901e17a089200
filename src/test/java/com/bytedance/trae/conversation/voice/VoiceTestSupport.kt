/*
 * Helpers that put a voice test on a consented, signed-in app, then on a new chat screen opened
 * the way the task list opens it. Call startSignedIn before openNewConversation, so the home
 * screen is built signed in.
 */
package com.bytedance.trae.conversation.voice

import android.content.Intent
import com.bytedance.trae.backend.LocalBackend
import com.bytedance.trae.conversation.ConversationActivity
import com.bytedance.trae.home.TaskActivity
import com.bytedance.trae.signInStored
import com.bytedance.trae.startConsented
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The app started and signed in on [backend]. */
internal fun startSignedIn(backend: LocalBackend) {
    startConsented()
    signInStored(backend, "u-voice")
}

/** A new conversation, opened from the task list screen. */
internal fun openNewConversation(): ConversationActivity {
    val home = Robolectric.buildActivity(TaskActivity::class.java).setup().get()
    // Robolectric only records this start. The recorded intent then builds the chat activity, so
    // the chat gets the same extra_enter_from value the task list sends.
    home.startActivity(Intent().setClassName(home, ConversationActivity::class.java.name).putExtra("extra_enter_from", "task_list"))
    return Robolectric.buildActivity(ConversationActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
}
