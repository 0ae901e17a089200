package com.bytedance.trae.conversation.products

/** A local artifact's path as the download-url service asks for it: under files/, with '/' separators. */
object LocalArtifactPath {
    fun requestTarget(path: String): String {
        val normalized = path.trim().replace('\\', '/').trimStart('/')
        return if (normalized.startsWith("files/")) normalized else "files/$normalized"
    }
}
