package com.bytedance.trae.push

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import com.bytedance.push.PushClient
import com.bytedance.trae.MainApplication
import com.bytedance.trae.home.privacy.PrivacyManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

@RunWith(RobolectricTestRunner::class)
class PushNotificationTest {

    @Test
    fun messageReceivedAfterTheConsentedStartIsPostedUnderItsId() {
        val app = RuntimeEnvironment.getApplication()
        PrivacyManager.agree(app)
        val next = MainApplication()
        ReflectionHelpers.callInstanceMethod<Any>(Application::class.java, next, "attach", ClassParameter.from(Context::class.java, app.baseContext))
        next.onCreate()

        PushClient.onMessageArrived("""{"id":4711,"title":"Task done","content":"Your task finished","channel_id":"automation"}""")

        val manager = shadowOf(app.getSystemService(NotificationManager::class.java))
        val posted = manager.getNotification(4711)
        assertEquals("automation", posted.channelId)
        assertEquals("Task done", posted.extras.getCharSequence("android.title").toString())
    }
}
