/*
 * Routes media-library saves from shared code to whichever handler is configured.
 */
package com.bytedance.trae.kmp.host

/** Saves files to the device's media library through the host's handler. */
object KmpMediaLibrary {
    /**
     * Starts as NoopKmpMediaLibraryHandler. Until configure replaces it, that handler decides what
     * every save returns.
     */
    private var handler: KmpMediaLibraryHandler = NoopKmpMediaLibraryHandler

    fun configure(handler: KmpMediaLibraryHandler) {
        this.handler = handler
    }

    suspend fun saveLocalFile(
        localUri: String?,
        displayName: String?,
        mimeType: String?,
    ): KmpMediaLibrarySaveResult = handler.saveLocalFile(localUri, displayName, mimeType)
}
