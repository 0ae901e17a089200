/*
 * Defines the artifact code's file, archive and download interfaces and their Android side.
 * KmpArtifactIo keeps the context from configure, builds one file system over its cache directory
 * on first use, and hands out extractors over that file system and download clients that go
 * through the shared HTTP client.
 */
package com.bytedance.trae.kmp.artifact

import android.content.Context
import com.bytedance.trae.kmp.network.AndroidKmpHttpClientFactory
import com.bytedance.trae.kmp.network.KmpHostType
import com.bytedance.trae.kmp.network.KmpHttpBytesResult
import com.bytedance.trae.kmp.network.KmpHttpRequestOptions
import com.bytedance.trae.kmp.network.KmpRequestAuth

/** A file the artifact code manages, named by its path relative to the artifact root. */
data class KmpFileReference(val path: String)

/** The artifact root on the platform: the files the cache and the bundle extraction write. */
interface KmpArtifactFileSystem {
    fun size(file: KmpFileReference): Long
    fun list(directory: KmpFileReference): List<KmpFileReference>
    suspend fun write(file: KmpFileReference, bytes: ByteArray)
    fun readHeader(file: KmpFileReference, maxBytes: Int): ByteArray
    /** The URI a WebView or an image loader opens the file by. */
    fun uri(file: KmpFileReference): String
    suspend fun delete(file: KmpFileReference): Boolean
    suspend fun deleteRecursively(file: KmpFileReference): Boolean
}

sealed interface KmpArchiveExtractResult {
    /** Relative '/'-separated paths of the files written. */
    data class Success(val files: List<String>) : KmpArchiveExtractResult
    data class Failed(val message: String) : KmpArchiveExtractResult
}

interface KmpArchiveExtractor {
    suspend fun extractZip(archive: KmpFileReference, destinationDirectory: KmpFileReference): KmpArchiveExtractResult
}

/** Downloads an absolute URL's bytes with the app's session. */
fun interface KmpBinaryDownloadClient {
    suspend fun download(url: String, headers: Map<String, String>, auth: KmpRequestAuth): KmpHttpBytesResult
}

/** The platform's artifact IO; the host gives it its context at start. */
object KmpArtifactIo {
    /**
     * Null until configure runs; nothing here resets it.
     */
    private var context: Context? = null
    /**
     * Built on first use from the context set at that time; a later configure does not move it to
     * another cache directory, and first use before configure throws IllegalStateException.
     */
    private val fileSystem by lazy {
        AndroidKmpArtifactFileSystem(checkNotNull(context) { "KmpArtifactIo is not configured" }.cacheDir)
    }

    fun configure(context: Context) {
        // Keeps the application context so that no Activity is held, and falls back to the given
        // context only when applicationContext is null.
        this.context = context.applicationContext ?: context
    }

    /**
     * Each call gives a new client, and the HTTP client is fetched from the factory on every
     * download.
     */
    fun binaryDownloadClient(): KmpBinaryDownloadClient = KmpBinaryDownloadClient { url, headers, auth ->
        // An absolute URL goes out as given; the host type only names the default base.
        AndroidKmpHttpClientFactory.get().getBytesResult(
            hostType = KmpHostType.Remote,
            path = url,
            headers = headers,
            options = KmpHttpRequestOptions(hostType = KmpHostType.Remote, auth = auth, operationName = "artifact_download"),
        )
    }

    fun fileSystem(): AndroidKmpArtifactFileSystem = fileSystem

    /**
     * Each call builds a new extractor, but all of them share the one file system and so the one
     * artifact root.
     */
    fun archiveExtractor(): KmpArchiveExtractor = AndroidKmpArchiveExtractor(fileSystem)
}
