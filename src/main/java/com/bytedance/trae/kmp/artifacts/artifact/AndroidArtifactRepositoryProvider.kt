/*
 * Holds one process-wide ArtifactRepository and a shared coroutine scope. The repository is built
 * on first access from the Android HTTP client and the KmpArtifactIo transports, file system and
 * extractor. It is given the same scope that launchInProcessScope uses, so its work and launched
 * blocks share one lifetime.
 */
package com.bytedance.trae.kmp.artifacts.artifact

import com.bytedance.trae.kmp.artifact.KmpArtifactIo
import com.bytedance.trae.kmp.network.AndroidKmpHttpClientFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

object AndroidArtifactRepositoryProvider {
    /**
     * SupervisorJob keeps one failed child from cancelling the scope or its sibling coroutines.
     */
    private val processScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    val repository: ArtifactRepository by lazy {
        ArtifactRepository(
            httpClient = AndroidKmpHttpClientFactory.get(),
            binaryTransport = KmpArtifactIo.binaryDownloadClient(),
            fileSystem = KmpArtifactIo.fileSystem(),
            archiveExtractor = KmpArtifactIo.archiveExtractor(),
            ownerScope = processScope
        )
    }

    internal fun launchInProcessScope(block: suspend CoroutineScope.() -> Unit): Job =
        processScope.launch(block = block)
}
