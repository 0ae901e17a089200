/*
 * Callback that receives KmpHttpRequestEvent values passed to report.
 */
package com.bytedance.trae.kmp.network

interface KmpHttpEventReporter {
    fun report(event: KmpHttpRequestEvent)
}
