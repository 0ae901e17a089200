package com.bytedance.trae.kmp.home.setting.account.model

/** The account's paid tier, as the pay-status endpoint names it (for example "free" or "pro"). */
sealed interface CommercialIdentity {
    data class Known(val tierId: String) : CommercialIdentity
}
