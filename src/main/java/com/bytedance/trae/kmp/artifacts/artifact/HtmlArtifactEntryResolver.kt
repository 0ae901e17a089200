package com.bytedance.trae.kmp.artifacts.artifact

object HtmlArtifactEntryResolver {
    // Picks the extracted file whose name matches the requested .html file, otherwise falls back to index.html.
    fun resolve(requestedHtmlPath: String, extractedFiles: List<String>): String? {
        // Returned paths use forward slashes and have no leading slash.
        val normalizedFiles = extractedFiles.map { it.replace('\\', '/').trimStart('/') }.filter { it.isNotBlank() }
        // Strips query and fragment: "docs/page.html?x#y" gives "page.html". Non-.html requests
        // fall back to index.html.
        val requestedName = requestedHtmlPath
            .substringBefore('?')
            .substringBefore('#')
            .replace('\\', '/')
            .substringAfterLast('/')
            .takeIf { it.endsWith(".html", ignoreCase = true) }
        if (requestedName != null) {
            normalizedFiles.firstOrNull { it.substringAfterLast('/').equals(requestedName, ignoreCase = true) }?.let { return it }
        }
        // Returns null when no file is named index.html.
        return normalizedFiles.firstOrNull { it.substringAfterLast('/').equals("index.html", ignoreCase = true) }
    }
}
