package com.bytedance.trae.kmp.home.setting.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.bytedance.trae.home.generated.resources.Res
import com.bytedance.trae.home.generated.resources.trae_setting_about_version
import com.bytedance.trae.kmp.home.setting.viewmodel.SettingsAboutItem
import com.bytedance.trae.kmp.home.setting.viewmodel.SettingsAboutState
import com.bytedance.trae.kmp.ui.interaction.KmpClickHandler
import com.bytedance.trae.kmp.ui.resources.kmpStringResource
import com.bytedance.trae.kmp.ui.theme.TraeTheme

/** The About page: the app's version, then one row per link; a tap passes the row and its title. */
@Composable
fun SettingsAboutContent(
    state: SettingsAboutState,
    onItemClick: (SettingsAboutItem, String) -> Unit,
) {
    val palette = settingsEntryPalette()
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(palette.background)
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
    ) {
        Text(
            text = "${kmpStringResource(Res.string.trae_setting_about_version)} ${state.versionName}",
            color = palette.tertiaryText,
            style = TraeTheme.typography.bodySm,
            modifier = Modifier.padding(bottom = 12.dp),
        )
        Column(modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(palette.surface)) {
            state.items.forEach { item ->
                val title = kmpStringResource(item.title)
                SettingsRow(title = title, palette = palette, onClick = { onItemClick(item, title) })
            }
        }
    }
}

/** One tappable row of a settings card: its title, a trailing text and an arrow. */
@Composable
internal fun SettingsRow(
    title: String,
    palette: SettingsEntryPalette,
    trailingText: String? = null,
    destructive: Boolean = false,
    showTrailingIcon: Boolean = true,
    onClick: () -> Unit,
) {
    val clickHandler = remember { KmpClickHandler() }
    Row(
        modifier = Modifier.fillMaxWidth().noRippleClickable(clickHandler, onClick).padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = title,
            color = if (destructive) TraeTheme.colors.statusErrorDefault else palette.primaryText,
            style = TraeTheme.typography.bodyBase,
            modifier = Modifier.weight(1f),
        )
        trailingText?.let { Text(text = it, color = palette.tertiaryText, style = TraeTheme.typography.bodySm) }
        if (showTrailingIcon) Text(text = " ›", color = palette.iconTertiary, style = TraeTheme.typography.bodyBase)
    }
}
