/*
 * Runs project-file requests; implementations that keep no cache can rely on the empty default
 * invalidateCache.
 */
package com.bytedance.trae.kmp.inputcontext.data

interface ProjectFilesTransport {
    suspend fun execute(request: ProjectFilesTransportRequest): ProjectFilesTransportResult
    suspend fun invalidateCache() {
    }
}
