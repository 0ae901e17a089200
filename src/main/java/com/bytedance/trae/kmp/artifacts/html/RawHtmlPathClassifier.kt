/*
 * Chooses how a file path is routed: legacy package, raw HTML or regular file. Package signals are
 * checked first and override any extension. Otherwise the extension of the last path segment is
 * compared, ignoring ASCII case, with the configured extensions. isRawHtmlPath reduces that choice
 * to a Boolean.
 */
package com.bytedance.trae.kmp.artifacts.html

object RawHtmlPathClassifier {
    fun classify(
        filePath: String,
        htmlRender: Boolean?,
        configuredExtensions: List<String>,
        packagePath: Boolean = false,
    ): RawHtmlPathRoute {
        // A null htmlRender counts as false here.
        if (htmlRender == true || packagePath || filePath.startsWith("package/")) {
            return RawHtmlPathRoute.LegacyPackage
        }
        val normalizedExtensions = configuredExtensions.mapNotNull(::normalizeExtension).toSet()
        // If no configured extension survives normalizing, every path is a regular file.
        if (normalizedExtensions.isEmpty()) return RawHtmlPathRoute.RegularFile
        // The fragment and query are cut off before the last segment is taken, so
        // "dir\\Page.HTML?v=1" gives "Page.HTML".
        val fileName = filePath
            .substringBefore('#')
            .substringBefore('?')
            .substringAfterLast('/')
            .substringAfterLast('\\')
        // A name with no dot gives "", which never matches, and "Page.HTML" gives "html".
        val extension = fileName.substringAfterLast('.', "").lowercaseAscii()
        return if (extension.isNotEmpty() && extension in normalizedExtensions) {
            RawHtmlPathRoute.RawHtml
        } else {
            RawHtmlPathRoute.RegularFile
        }
    }

    fun isRawHtmlPath(
        filePath: String,
        htmlRender: Boolean?,
        configuredExtensions: List<String>,
        packagePath: Boolean = false,
    ): Boolean = classify(filePath, htmlRender, configuredExtensions, packagePath) == RawHtmlPathRoute.RawHtml

    /**
     * " .HTML " becomes "html", while "." or a blank value becomes null and is dropped.
     */
    private fun normalizeExtension(value: String): String? =
        value.trim().removePrefix(".").lowercaseAscii().takeIf { it.isNotEmpty() }
}
