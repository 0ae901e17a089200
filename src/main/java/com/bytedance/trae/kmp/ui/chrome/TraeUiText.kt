/*
 * Holds chrome text given either as a literal string or as a Compose string resource with format
 * arguments, which default to none.
 */
package com.bytedance.trae.kmp.ui.chrome

import org.jetbrains.compose.resources.StringResource

sealed interface TraeUiText {
    data class Literal(val value: String) : TraeUiText

    data class Resource(
        val resource: StringResource,
        val args: List<Any> = emptyList()
    ) : TraeUiText
}
