package com.bytedance.trae.kmp.home.myspace.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.bytedance.trae.kmp.ui.theme.TraeTheme

// Adds a section header row spanning the full width of the lazy grid.
private fun LazyGridScope.sectionHeader(
    title: String,
    key: String,
    topSpacing: Dp,
) {
    // Without the maxLineSpan span the header would take a single cell beside grid tiles. No item
    // key is passed, so key only builds the test tag.
    item(span = { GridItemSpan(maxLineSpan) }) {
        Column(
            modifier = Modifier.testTag("cmp_my_space_section_$key"),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The gap lives inside the header item, so it scrolls with it; 0.dp adds no gap.
            Spacer(Modifier.height(topSpacing))
            Text(
                text = title,
                modifier = Modifier.padding(vertical = 8.dp),
                color = TraeTheme.colors.textTextSecondary,
                style = TraeTheme.typography.footnoteStrong,
            )
        }
    }
}
