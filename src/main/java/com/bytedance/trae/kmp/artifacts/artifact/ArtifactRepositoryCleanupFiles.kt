package com.bytedance.trae.kmp.artifacts.artifact

import com.bytedance.trae.kmp.artifact.KmpFileReference

// Best-effort deletion: a failure on one file does not stop the others.
private suspend fun ArtifactRepository.cleanupFiles(files: Collection<KmpFileReference>) {
    files.forEach { file ->
        try {
            // Any Throwable from delete is discarded, so the caller gets no failure signal.
            fileSystem.delete(file)
        } catch (e: Throwable) {
        }
    }
}
