/*
 * Holds the main document path that a preview session opens.
 */
package com.bytedance.trae.kmp.artifacts.html

internal sealed interface RawHtmlPathTarget {
    val mainPath: String

    data class Hub(
        override val mainPath: String,
    ) : RawHtmlPathTarget
}
