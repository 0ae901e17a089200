package com.bytedance.badger.network

/**
 * A task that collects and uploads the report of the given context.
 *
 * @param context The context of the report.
 */
internal class FinishReportTask(private val context: CustomReportContext) : () -> Unit {
    override fun invoke() {
        // Uploads the context unchanged, keeping its stage and timeout fields.
        CustomReportHandler.collectAndUpload(context)
    }
}
