/*
 * One recognized segment with its text, optional start and end times in milliseconds, and optional
 * definite flag.
 */
package com.bytedance.trae.conversation.voice.doubao

internal data class DoubaoAsrUtterance(
    val text: String,
    val startTimeMs: Long?,
    val endTimeMs: Long?,
    val definite: Boolean?,
)
