/*
 * Holds an active account's profile fields plus two loadable domains, commercial identity and
 * credits, each tracked as a DomainState. The companion builds it from a platform snapshot,
 * copying the profile fields and choosing each domain's starting state by account kind.
 */
package com.bytedance.trae.kmp.home.setting.account.model

data class AccountState(
    val scopeKey: AccountScopeKey,
    val displayName: String,
    val avatarUrl: String,
    val emailDisplay: String,
    val phoneDisplay: String,
    val tenantName: String,
    val productType: Int,
    val commercialIdentity: DomainState<CommercialIdentity>,
    val credits: DomainState<CreditsBalance>,
) {
    companion object {
        // Only public-cloud accounts have commercial data to load; other kinds never offer it.
        fun from(snapshot: PlatformAccountSnapshot): AccountState {
            // Example: a ByteCloud snapshot yields both domains Unavailable and a PublicCloud one
            // yields both NotLoaded. The kind test reads snapshot.accountKind, while scopeKey is
            // copied as given.
            return AccountState(
                scopeKey = snapshot.scopeKey,
                displayName = snapshot.displayName,
                avatarUrl = snapshot.avatarUrl,
                emailDisplay = snapshot.emailDisplay,
                phoneDisplay = snapshot.phoneDisplay,
                tenantName = snapshot.tenantName,
                productType = snapshot.productType,
                commercialIdentity = if (snapshot.accountKind == AccountKind.PublicCloud) {
                    DomainState.NotLoaded
                } else {
                    DomainState.Unavailable
                },
                credits = if (snapshot.accountKind == AccountKind.PublicCloud) {
                    DomainState.NotLoaded
                } else {
                    DomainState.Unavailable
                },
            )
        }
    }
}
