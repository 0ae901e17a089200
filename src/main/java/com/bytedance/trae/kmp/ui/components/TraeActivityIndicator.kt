/*
 * A thin wrapper over Material 3's indeterminate CircularProgressIndicator that applies the app's
 * size, stroke width and theme color.
 */
package com.bytedance.trae.kmp.ui.components

import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.bytedance.trae.kmp.ui.theme.TraeTheme

/** The app's spinning loading indicator. */
@Composable
fun TraeActivityIndicator(
    modifier: Modifier = Modifier.size(20.dp),
    color: Color = TraeTheme.colors.bgBgInvertActive,
) {
    // The stroke width is fixed at 2.dp. A caller's modifier replaces the default, so passing one
    // without a size drops the 20.dp size.
    CircularProgressIndicator(modifier = modifier, color = color, strokeWidth = 2.dp)
}
