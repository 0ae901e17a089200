package com.bytedance.trae.kmp.home.setting.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.bytedance.trae.home.generated.resources.Res
import com.bytedance.trae.home.generated.resources.cmp_trae_setting_points
import com.bytedance.trae.home.generated.resources.trae_setting_about
import com.bytedance.trae.home.generated.resources.trae_setting_account
import com.bytedance.trae.home.generated.resources.trae_setting_add_device_title
import com.bytedance.trae.home.generated.resources.trae_setting_feedback
import com.bytedance.trae.home.generated.resources.trae_setting_logout
import com.bytedance.trae.home.generated.resources.trae_setting_notification
import com.bytedance.trae.kmp.home.setting.account.model.AccountState
import com.bytedance.trae.kmp.home.setting.account.model.CommercialIdentity
import com.bytedance.trae.kmp.home.setting.account.model.DomainState
import com.bytedance.trae.kmp.home.setting.viewmodel.SettingsItem
import com.bytedance.trae.kmp.home.setting.viewmodel.SettingsItemKey
import com.bytedance.trae.kmp.ui.resources.kmpStringResource
import com.bytedance.trae.kmp.ui.theme.TraeTheme

/**
 * The settings entry page: the account (name, email or phone, plan and credits once loaded), then
 * the rows; the notifications row shows the unread count.
 */
@Composable
fun SettingsEntryContent(
    account: AccountState,
    unreadCount: Int,
    items: List<SettingsItem>,
    onItemClick: (SettingsItemKey) -> Unit,
) {
    val palette = settingsEntryPalette()
    Column(
        modifier = Modifier.fillMaxSize().background(palette.background).verticalScroll(rememberScrollState()).padding(16.dp),
    ) {
        Text(account.displayName, color = palette.primaryText, style = TraeTheme.typography.headingMStrong)
        account.emailDisplay.ifEmpty { account.phoneDisplay }.takeIf { it.isNotEmpty() }?.let {
            Text(it, color = palette.tertiaryText, style = TraeTheme.typography.bodySm)
        }
        val plan = ((account.commercialIdentity as? DomainState.Data)?.value as? CommercialIdentity.Known)?.tierId
        val credits = (account.credits as? DomainState.Data)?.value
        if (plan != null || credits != null) {
            val points = credits?.let { if (it.infinite) "∞" else it.remaining.toString() }
            Text(
                listOfNotNull(plan, points?.let { "${kmpStringResource(Res.string.cmp_trae_setting_points)} $it" }).joinToString(" · "),
                color = palette.badgeText,
                style = TraeTheme.typography.bodySmMd,
                modifier = Modifier.padding(top = 8.dp),
            )
        }
        Column(modifier = Modifier.padding(top = 16.dp).fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(palette.surface)) {
            items.forEach { item ->
                SettingsRow(
                    title = kmpStringResource(
                        when (item.key) {
                            SettingsItemKey.Notification -> Res.string.trae_setting_notification
                            SettingsItemKey.Account -> Res.string.trae_setting_account
                            SettingsItemKey.AddDevice -> Res.string.trae_setting_add_device_title
                            SettingsItemKey.Feedback -> Res.string.trae_setting_feedback
                            SettingsItemKey.About -> Res.string.trae_setting_about
                            SettingsItemKey.Logout -> Res.string.trae_setting_logout
                        },
                    ),
                    palette = palette,
                    trailingText = if (item.key == SettingsItemKey.Notification && unreadCount > 0) unreadCount.toString() else item.trailingText,
                    destructive = item.destructive,
                    showTrailingIcon = item.showTrailingIcon,
                    onClick = { if (item.clickable) onItemClick(item.key) },
                )
            }
        }
    }
}
