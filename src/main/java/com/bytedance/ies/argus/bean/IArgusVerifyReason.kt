/*
 * Lets callers read a reason's code and text without knowing its concrete type.
 */
package com.bytedance.ies.argus.bean

/**
 * A verify reason: its numeric code and its text.
 */
interface IArgusVerifyReason {
    val code: Int
    val strValue: String
}
