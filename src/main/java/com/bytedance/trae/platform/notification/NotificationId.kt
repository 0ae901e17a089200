package com.bytedance.trae.platform.notification

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.Target

/**
 * 强制要求每个notification命名都有description
 */
@Target(AnnotationTarget.FIELD)
@kotlin.annotation.Retention(AnnotationRetention.RUNTIME)
annotation class NotificationId(val description: String)
