/*
 * Defines a mutable holder for a notification's text, visuals, alert options and tracking payload;
 * every property has a default, so an instance can be built empty and filled field by field.
 */
package com.bytedance.trae.push.api

import android.graphics.Bitmap
import android.net.Uri
import org.json.JSONObject

/**
 * As a data class with var fields, equals and hashCode follow the current values, including the
 * Bitmap and JSONObject references.
 */
data class TraeNotificationBody(
    var id: Long = 0,
    var showWhen: Boolean = false,
    var title: String? = null,
    var content: String? = null,
    var groupId: String? = null,
    var channelId: String? = null,
    var redBadgeNum: Int = 0,

    var imageUrl: String? = null,
    var imageBitmap: Bitmap? = null,
    var iconBitmap: Bitmap? = null,
    var imageType: Int = 0,
    var useLED: Boolean = false,
    var useSound: Boolean = false,
    var useVibrator: Boolean = false,
    var androidGroup: String? = null,
    var groupFoldNum: Int = 0,
    var sound: Uri? = null,

    var bdPushStr: String? = null,
    var appName: String? = null,

    var openUrl: String? = null,
    var eventExtra: JSONObject? = null,

    var channelImportance: Int = 0,
    var notificationCategory: String? = null,
    var avatarDisplayMode: Int = 0,
    var forceSameWithIos: Boolean = false
)
