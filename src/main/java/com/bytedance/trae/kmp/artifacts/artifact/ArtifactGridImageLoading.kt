/*
 * Holds one stateless composable whose only parameter is its modifier, so every loading cell looks
 * the same.
 */
package com.bytedance.trae.kmp.artifacts.artifact

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.bytedance.trae.kmp.ui.components.TraeActivityIndicator
import com.bytedance.trae.kmp.ui.theme.TraeTheme

/** What a grid cell shows while its image is prepared: the cell's background with a spinner. */
@Composable
fun ArtifactGridImageLoading(modifier: Modifier = Modifier) {
    // The caller's modifier comes first, so its size or padding bounds the area that fillMaxSize
    // and the background then fill.
    Box(
        modifier = modifier.fillMaxSize().background(TraeTheme.colors.bgBgBaseSecondary),
        contentAlignment = Alignment.Center,
    ) {
        TraeActivityIndicator(modifier = Modifier.size(20.dp))
    }
}
