/*
 * Declares the three suspending loads behind an account's root data (profile, credits and
 * commercial identity), each returning its outcome as a Result so callers can handle each part
 * separately.
 */
package com.bytedance.trae.kmp.home.setting.account.data

import com.bytedance.trae.kmp.home.setting.account.model.AccountProfileSnapshot
import com.bytedance.trae.kmp.home.setting.account.model.CommercialIdentity
import com.bytedance.trae.kmp.home.setting.account.model.CreditsBalance

interface AccountRootDataLoader {
    suspend fun loadProfile(): Result<AccountProfileSnapshot>

    suspend fun loadCredits(): Result<CreditsBalance>

    suspend fun loadCommercialIdentity(): Result<CommercialIdentity>
}
