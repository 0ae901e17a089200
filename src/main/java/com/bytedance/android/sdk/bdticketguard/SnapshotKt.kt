@file:JvmName("SnapshotKt")

package com.bytedance.android.sdk.bdticketguard

import java.text.SimpleDateFormat

// Long values keep their first and last 10 characters; shorter ones are hidden entirely
fun String?.mask(): String {
    // A null receiver gives the text "null". At length 30, twenty characters remain visible around
    // the asterisks.
    return if (this.isNullOrEmpty()) {
        this.toString()
    } else if (this.length < 30) {
        "*****"
    } else {
        "${this.substring(startIndex = 0, endIndex = 10)}*****${this.substring(startIndex = this.length - 10, endIndex = this.length)}"
    }
}

val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z")
