/*
 * Either the single LoggedOut object or Active wrapping one AccountState, so exhaustive
 * when-expressions need no else.
 */
package com.bytedance.trae.kmp.home.setting.account.model

sealed interface AccountSessionState {
    data object LoggedOut : AccountSessionState
    data class Active(val account: AccountState) : AccountSessionState
}
