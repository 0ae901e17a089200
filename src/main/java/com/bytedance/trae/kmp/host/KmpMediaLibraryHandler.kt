/*
 * The platform save hook; on Android, AndroidKmpMediaLibraryHandler implements it.
 */
package com.bytedance.trae.kmp.host

interface KmpMediaLibraryHandler {
    suspend fun saveLocalFile(
        localUri: String?,
        displayName: String?,
        mimeType: String?,
    ): KmpMediaLibrarySaveResult
}
