/*
 * Turns a TraeUiText into a display string inside composition, returning literals as they are and
 * looking up resources with their format arguments.
 */
@file:JvmName("TraeNativeMenuPopupKt")

package com.bytedance.trae.kmp.ui.menu

import androidx.compose.runtime.Composable
import com.bytedance.trae.kmp.ui.chrome.TraeUiText
import com.bytedance.trae.kmp.ui.resources.kmpStringResource

@Composable
internal fun TraeUiText.resolve(): String = when (this) {
    is TraeUiText.Literal -> value
    is TraeUiText.Resource -> kmpStringResource(resource, *args.toTypedArray())
}
