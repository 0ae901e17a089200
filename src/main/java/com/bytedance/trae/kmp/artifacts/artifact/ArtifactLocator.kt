/*
 * Turns a local path into one canonical string, so two spellings of the same file compare equal.
 */
package com.bytedance.trae.kmp.artifacts.artifact

object ArtifactLocator {
    /**
     * One spelling per local file: '/' separators, no empty or "." segments, ".." folded into its
     * parent; a leading '/' is kept. For example "a\\b/./c/../d.html" gives "a/b/d.html".
     */
    fun canonicalLocalFilePath(path: String): String {
        val normalized = path.trim().replace('\\', '/')
        val segments = ArrayDeque<String>()
        normalized.split('/').forEach { segment ->
            when (segment) {
                "", "." -> Unit
                ".." -> segments.removeLastOrNull()
                else -> segments.addLast(segment)
            }
        }
        val joined = segments.joinToString("/")
        // Blank input gives "", and "/" alone gives "/".
        return if (normalized.startsWith("/")) "/$joined" else joined
    }
}
