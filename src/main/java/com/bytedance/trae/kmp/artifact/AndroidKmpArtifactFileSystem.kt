/*
 * Maps artifact references onto files under one root in the cache directory; write and both
 * deletes move their disk work to the IO dispatcher, while the other methods run on the caller's
 * thread.
 */
package com.bytedance.trae.kmp.artifact

import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Artifact files under `<cache dir>/artifacts`; a reference's path is relative to it. */
class AndroidKmpArtifactFileSystem(cacheDir: File) : KmpArtifactFileSystem {
    private val root = File(cacheDir, "artifacts")

    /**
     * Joins the reference's path onto the root as given: "b/index.html" becomes <cache
     * dir>/artifacts/b/index.html.
     */
    fun resolveForArchive(file: KmpFileReference): File = File(root, file.path)

    override fun size(file: KmpFileReference): Long = resolveForArchive(file).length()

    /**
     * A missing directory or a plain file lists as empty, since listFiles gives null there;
     * children of the root get bare names, and deeper children get "dir/name".
     */
    override fun list(directory: KmpFileReference): List<KmpFileReference> =
        resolveForArchive(directory).listFiles().orEmpty()
            .map { KmpFileReference(if (directory.path.isEmpty()) it.name else "${directory.path}/${it.name}") }

    override suspend fun write(file: KmpFileReference, bytes: ByteArray) = withContext(Dispatchers.IO) {
        val target = resolveForArchive(file)
        target.parentFile?.mkdirs()
        // Written beside the target and renamed, so a reader never sees a half-written file.
        val partial = File(target.parentFile, target.name + ".part")
        partial.writeBytes(bytes)
        if (!partial.renameTo(target)) {
            partial.delete()
            error("Failed to store ${file.path}")
        }
    }

    override fun readHeader(file: KmpFileReference, maxBytes: Int): ByteArray =
        resolveForArchive(file).inputStream().use { input ->
            val buffer = ByteArray(maxBytes)
            // A single read fills at most maxBytes and the copy is cut to the count read; an empty
            // file, where read returns -1, gives an empty array.
            buffer.copyOf(input.read(buffer).coerceAtLeast(0))
        }

    override fun uri(file: KmpFileReference): String = "file://" + resolveForArchive(file).absolutePath

    override suspend fun delete(file: KmpFileReference): Boolean = withContext(Dispatchers.IO) {
        resolveForArchive(file).delete()
    }

    override suspend fun deleteRecursively(file: KmpFileReference): Boolean = withContext(Dispatchers.IO) {
        resolveForArchive(file).deleteRecursively()
    }
}
