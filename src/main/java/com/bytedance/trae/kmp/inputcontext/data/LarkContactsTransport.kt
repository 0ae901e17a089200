/*
 * Sends one contacts list request and returns its outcome as a sealed result.
 */
package com.bytedance.trae.kmp.inputcontext.data

interface LarkContactsTransport {
    suspend fun list(request: LarkContactsListTransportRequest): LarkContactsTransportResult
}
