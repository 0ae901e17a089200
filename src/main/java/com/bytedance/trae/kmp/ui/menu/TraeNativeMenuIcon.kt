package com.bytedance.trae.kmp.ui.menu

import org.jetbrains.compose.resources.DrawableResource

/**
 * Native menu icon: a Compose drawable together with the matching iOS asset name.
 */
data class TraeNativeMenuIcon(
    val drawable: DrawableResource,
    val iosAssetName: String,
)
