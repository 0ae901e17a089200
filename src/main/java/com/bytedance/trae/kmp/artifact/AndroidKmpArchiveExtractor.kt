/*
 * Unpacks a zip archive into a directory resolved through the artifact file system, rejects
 * entries that would land outside it, and reports the relative paths of the extracted files. Any
 * error deletes the destination directory and returns a failure carrying the error message.
 */
package com.bytedance.trae.kmp.artifact

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.zip.ZipInputStream

class AndroidKmpArchiveExtractor(
    private val fileSystem: AndroidKmpArtifactFileSystem,
) : KmpArchiveExtractor {
    @Suppress("TooGenericExceptionCaught")
    override suspend fun extractZip(
        archive: KmpFileReference,
        destinationDirectory: KmpFileReference,
    ): KmpArchiveExtractResult {
        return try {
            val archiveFile = fileSystem.resolveForArchive(archive)
            val destination = fileSystem.resolveForArchive(destinationDirectory)
            // An existing directory is reused, and files already in it are not cleared.
            if (!destination.isDirectory && !destination.mkdirs()) error("Failed to create archive destination")
            // The trailing separator stops a sibling such as /data/out2 from passing the prefix
            // check for /data/out.
            val destinationPath = destination.canonicalPath + File.separator
            val extractedFiles = mutableListOf<String>()
            ZipInputStream(BufferedInputStream(FileInputStream(archiveFile), 8 * 1024)).use { input ->
                generateSequence(input.nextEntry) { input.nextEntry }.forEach { entry ->
                    val output = File(destination, entry.name).canonicalFile
                    if (!output.canonicalPath.startsWith(destinationPath)) {
                        error("Zip entry escaped managed destination")
                    }
                    if (entry.isDirectory) {
                        if (!output.isDirectory && !output.mkdirs()) error("Failed to create archive directory")
                    } else {
                        output.parentFile?.let { parent ->
                            if (!parent.isDirectory && !parent.mkdirs()) error("Failed to create archive parent")
                        }
                        // copyTo stops at the end of the current entry because the zip stream
                        // reports end of data there.
                        BufferedOutputStream(FileOutputStream(output), 8 * 1024).use { out -> input.copyTo(out) }
                        // Paths use forward slashes, e.g. sub/a.txt.
                        extractedFiles += output.relativeTo(destination).invariantSeparatorsPath
                    }
                    input.closeEntry()
                }
            }
            KmpArchiveExtractResult.Success(extractedFiles)
        } catch (error: Throwable) {
            // Drop any partially extracted output.
            fileSystem.deleteRecursively(destinationDirectory)
            KmpArchiveExtractResult.Failed(error.message ?: "archive extraction failed")
        }
    }
}
