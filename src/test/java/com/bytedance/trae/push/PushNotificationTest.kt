/*
 * Hands a JSON push message to PushClient after a consented start and expects a notification
 * posted under the message's id, in the channel and with the title the message names.
 */
package com.bytedance.trae.push

import android.app.NotificationManager
import com.bytedance.push.PushClient
import com.bytedance.trae.startConsented
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushNotificationTest {

    @Test
    fun messageReceivedAfterTheConsentedStartIsPostedUnderItsId() {
        val app = startConsented()

        PushClient.onMessageArrived("""{"id":4711,"title":"Task done","content":"Your task finished","channel_id":"automation"}""")

        val manager = shadowOf(app.getSystemService(NotificationManager::class.java))
        // The JSON id 4711 becomes the notification id the manager is queried with.
        val posted = manager.getNotification(4711)
        assertEquals("automation", posted.channelId)
        assertEquals("Task done", posted.extras.getCharSequence("android.title").toString())
    }
}
