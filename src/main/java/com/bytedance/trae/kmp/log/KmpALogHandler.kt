/*
 * Receives formatted entries and upload requests over a seconds range.
 */
package com.bytedance.trae.kmp.log

interface KmpALogHandler {
    fun write(entry: KmpALogEntry)

    fun upload(
        scene: String,
        startTimeSeconds: Long,
        endTimeSeconds: Long,
        completion: (Boolean) -> Unit,
    )
}
