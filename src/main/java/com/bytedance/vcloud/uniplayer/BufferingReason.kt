/*
 * Integer-coded buffering reasons; Default, value 0, is the sole entry.
 */
package com.bytedance.vcloud.uniplayer

enum class BufferingReason(val value: Int) {
    Default(0)
}
