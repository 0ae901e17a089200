package com.bytedance.trae.kmp.log

/**
 * Default handler: discards every entry and completes each upload with false at once.
 */
internal object NoopKmpALogHandler : KmpALogHandler {
    override fun write(entry: KmpALogEntry) = Unit

    override fun upload(
        scene: String,
        startTimeSeconds: Long,
        endTimeSeconds: Long,
        completion: (Boolean) -> Unit,
    ) {
        completion(false)
    }
}
