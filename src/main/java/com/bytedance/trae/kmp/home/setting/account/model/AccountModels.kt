/*
 * Maps a session state to its presentation: LoggedOut gives an empty avatar and no badge, while
 * Active copies the account's avatar.
 */
package com.bytedance.trae.kmp.home.setting.account.model

fun AccountSessionState.homePresentation(): AccountHomePresentation {
    return when (this) {
        AccountSessionState.LoggedOut -> AccountHomePresentation(
            avatarUrl = "",
            showByteCloudBadge = false
        )

        is AccountSessionState.Active -> AccountHomePresentation(
            avatarUrl = account.avatarUrl,
            showByteCloudBadge = account.scopeKey.accountKind == AccountKind.ByteCloud
        )
    }
}
