/*
 * initAndStart hands the push SDK a callback that parses each raw message into a notification body
 * and posts it. show creates the message's channel if it is missing, attaches an intent that opens
 * the launcher screen carrying the raw message, and posts the notification under the message id.
 * The permission helpers read and open the system notification settings for this package.
 */
package com.bytedance.trae.push.impl

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.bytedance.notification.Constants
import com.bytedance.push.PushClient
import com.bytedance.trae.push.api.IPushService
import com.bytedance.trae.push.api.PushConst
import com.bytedance.trae.push.api.TraeNotificationBody
import org.json.JSONObject

/** Registers with the push SDK and shows each received message as a notification under its id. */
class PushServiceImpl(private val context: Context) : IPushService {

    override fun initAndStart() {
        // Every delivered message takes the same path, parse then show; invalid JSON throws
        // JSONException out of the callback.
        PushClient.register(context) { message -> show(parse(message)) }
    }

    override fun isNotificationPermissionGranted(): Boolean =
        NotificationManagerCompat.from(context).areNotificationsEnabled()

    override fun openSystemNotificationSetting() {
        val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
            .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // NEW_TASK is needed because the context may not be an activity.
        context.startActivity(intent)
    }

    private fun parse(message: String): TraeNotificationBody {
        val json = JSONObject(message)
        return TraeNotificationBody(
            id = json.optLong(Constants.NOTIFICATION_ID),
            title = json.optString("title"),
            content = json.optString("content"),
            groupId = json.optString(PushConst.KEY_GROUP_ID),
            channelId = json.optString("channel_id", DEFAULT_CHANNEL),
            channelImportance = json.optInt("channel_importance", NotificationManager.IMPORTANCE_DEFAULT),
            openUrl = json.optString("open_url"),
            bdPushStr = message,
        )
    }

    private fun show(body: TraeNotificationBody) {
        val manager = context.getSystemService(NotificationManager::class.java)!!
        val channelId = body.channelId ?: DEFAULT_CHANNEL
        // Channels exist from API 26 on. A channel is created once per id, named after the id,
        // with the importance of the first message that creates it; later importance values for
        // that channel are ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(channelId) == null) {
            manager.createNotificationChannel(NotificationChannel(channelId, channelId, body.channelImportance))
        }
        // Null when the package has no launcher activity, in which case tapping the notification
        // opens nothing.
        val open = context.packageManager.getLaunchIntentForPackage(context.packageName)
            ?.putExtra(PushConst.PUSH_KEY_IS_FROM_PUSH, true)
            ?.putExtra(PushConst.BUNDLE_MESSAGE_BODY, body.bdPushStr)
        val notification = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(context.applicationInfo.icon)
            .setContentTitle(body.title)
            .setContentText(body.content)
            .setAutoCancel(true)
            .apply {
                if (open != null) {
                    // The id doubles as the request code, so messages with distinct ids keep
                    // separate intents. FLAG_UPDATE_CURRENT refreshes the extras when an id
                    // repeats.
                    setContentIntent(PendingIntent.getActivity(context, body.id.toInt(), open, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT))
                }
            }
            .build()
        // A repeated id replaces the posted notification. The Long id is cut to Int, so 4294967297
        // becomes 1.
        manager.notify(body.id.toInt(), notification)
    }

    private companion object {
        const val DEFAULT_CHANNEL = "push"
    }
}
