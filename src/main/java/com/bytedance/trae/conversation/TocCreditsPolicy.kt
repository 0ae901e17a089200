/*
 * Decides whether the credits policy is on and, from that, whether fast requests are allowed. The
 * no-argument check gathers login state, account type, region and a skip flag, then hands them to
 * the pure overload, which needs all four to pass.
 */
package com.bytedance.trae.conversation

import com.bytedance.trae.common.apphost.AppHost
import com.bytedance.trae.login.api.AccountType
import com.bytedance.trae.login.api.ILoginService
import com.ss.android.ugc.aweme.framework.services.ServiceManager

object TocCreditsPolicy {

    fun isEnabled(): Boolean {
        val accountInfo = try {
            ServiceManager.get().getService(ILoginService::class.java)?.accountInfo
        } catch (_: Throwable) {
            null
        }
        val isLogin = accountInfo?.isLogin == true
        val accountType = accountInfo?.accountType ?: AccountType.UNKNOWN
        val isOversea = try {
            AppHost.isOversea()
        } catch (_: Throwable) {
            // Failed region or skip lookups default to true, which keeps the policy off.
            true
        }
        val shouldSkipTocCommercialFeatures = try {
            LoginUtils.shouldSkipTocCommercialFeatures()
        } catch (_: Throwable) {
            true
        }
        return isEnabled(
            isLogin = isLogin,
            accountType = accountType,
            isOversea = isOversea,
            shouldSkipTocCommercialFeatures = shouldSkipTocCommercialFeatures,
        )
    }

    fun isEnabled(
        isLogin: Boolean,
        accountType: AccountType,
        isOversea: Boolean,
        shouldSkipTocCommercialFeatures: Boolean,
    ): Boolean {
        return isLogin &&
            accountType == AccountType.TOC &&
            !isOversea &&
            !shouldSkipTocCommercialFeatures
    }

    fun resolveUseFastRequest(
        requested: Boolean,
        autoUse: Boolean,
        creditsFeatureEnabled: Boolean = isEnabled(),
    ): Boolean {
        // With the policy on, fast is off even if it was requested; otherwise either flag turns it
        // on.
        if (creditsFeatureEnabled) return false
        return requested || autoUse
    }
}
