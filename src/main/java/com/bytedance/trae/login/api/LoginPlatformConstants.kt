/*
 * Defines string keys for each login platform; ONE_CLICK's value is "one_tap".
 */
package com.bytedance.trae.login.api

object LoginPlatformConstants {
    const val BYTECLOUD = "bytecloud"
    const val DOUYIN = "douyin"
    const val PHONE = "phone"
    const val ENTERPRISE = "enterprise"
    const val ONE_CLICK = "one_tap"
}
