/*
 * Defines one suspending call that turns a transport request into a transport result.
 */
package com.bytedance.trae.kmp.inputcontext.data

interface LarkDocsTransport {
    suspend fun execute(request: LarkDocsTransportRequest): LarkDocsTransportResult
}
