/*
 * Backs the settings entry page. The account and unread count pass straight through from their
 * repositories' flows. items turns an account state into rows by walking SettingsItemKey in
 * declared order. For any account that is not public cloud, the Notification row is filtered out,
 * leaving five rows from Account to Logout. Logout is the only destructive row. Notification is
 * the only row that is not clickable.
 */
package com.bytedance.trae.kmp.home.setting.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bytedance.trae.kmp.home.setting.account.data.AccountRepository
import com.bytedance.trae.kmp.home.setting.account.model.AccountKind
import com.bytedance.trae.kmp.home.setting.account.model.AccountState
import com.bytedance.trae.kmp.home.setting.data.NotificationRepository
import com.bytedance.trae.kmp.host.KmpHostInfo
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * The settings entry page: the signed-in account with its plan and credits, the unread
 * notification count and the rows below them. Opening the page refreshes the account's root data
 * and the unread count.
 */
class SettingsEntryViewModel(
    private val accountRepository: AccountRepository,
    private val notificationRepository: NotificationRepository,
    val ppeEnv: String,
    private val hostInfo: KmpHostInfo,
    val showDebugMenu: Boolean,
) : ViewModel() {
    /**
     * This is the repository's own flow, so the page sees every update the repository makes,
     * including the ones the refresh below triggers.
     */
    val account: StateFlow<AccountState> = accountRepository.state

    val unreadCount: StateFlow<Int> = notificationRepository.unreadCount

    /**
     * The two refreshes run as separate coroutines in viewModelScope, so neither waits for the
     * other, and both are cancelled when the view model is cleared.
     */
    init {
        viewModelScope.launch { accountRepository.refreshRootData() }
        viewModelScope.launch { notificationRepository.refresh() }
    }

    /** Notifications are a public-cloud feature; the other rows show for every account. */
    fun items(state: AccountState): List<SettingsItem> = SettingsItemKey.entries
        .filter { it != SettingsItemKey.Notification || state.scopeKey.accountKind == AccountKind.PublicCloud }
        .map { key ->
            SettingsItem(
                key = key,
                destructive = key == SettingsItemKey.Logout,
                clickable = key != SettingsItemKey.Notification,
                showTrailingIcon = key != SettingsItemKey.Logout && key != SettingsItemKey.Notification,
            )
        }
}
