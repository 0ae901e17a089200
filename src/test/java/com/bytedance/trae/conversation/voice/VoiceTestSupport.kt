package com.bytedance.trae.conversation.voice

import android.content.Intent
import android.os.Looper
import com.bytedance.trae.backend.LocalBackend
import com.bytedance.trae.conversation.ConversationActivity
import com.bytedance.trae.home.TaskActivity
import com.bytedance.trae.login.traeauth.TraeAuthStorage
import com.bytedance.trae.login.user.UserInfo
import com.bytedance.trae.startConsented
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The app started and signed in on [backend]. */
internal fun startSignedIn(backend: LocalBackend) {
    startConsented()
    TraeAuthStorage.saveJwtToken(backend.issueSession().first, null)
    TraeAuthStorage.saveUserInfo(UserInfo("u-voice", "Tester", "", "voice@example.com", "", ""))
}

/** A new conversation, opened from the task list screen. */
internal fun openNewConversation(): ConversationActivity {
    val home = Robolectric.buildActivity(TaskActivity::class.java).setup().get()
    home.startActivity(Intent().setClassName(home, ConversationActivity::class.java.name).putExtra("extra_enter_from", "task_list"))
    return Robolectric.buildActivity(ConversationActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
}

/** Runs the main looper until [read] gives a value, failing after a generous deadline. */
internal fun <T : Any> awaitOnMain(what: String, read: () -> T?): T {
    val deadline = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        read()?.let { return it }
        if (System.currentTimeMillis() > deadline) fail("no $what")
        Thread.sleep(20)
    }
}
