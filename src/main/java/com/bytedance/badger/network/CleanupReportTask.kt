package com.bytedance.badger.network

/**
 * A task that collects and uploads the report directly, without updating features first.
 *
 * @param context The [CustomReportContext] containing report details.
 */
internal class CleanupReportTask(private val context: CustomReportContext) : () -> Unit {
    /**
     * Uploads using the context's own stage, with no feature update first.
     */
    override fun invoke() {
        CustomReportHandler.collectAndUpload(context)
    }
}
