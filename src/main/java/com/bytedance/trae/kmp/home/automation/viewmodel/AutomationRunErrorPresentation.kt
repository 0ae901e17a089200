/*
 * Turns a run's business failure into a UI error state. Three business codes map to fixed states
 * or to the parallel-limit branch, which reads blockReason and limit from the failure detail. That
 * branch can still end in NoAccess or NotInActivityTime. Only when it builds ParallelLimit does
 * parallelLimit pick an account type from the host info. It then falls back to a per-type default
 * when the server limit is missing or not positive.
 */
package com.bytedance.trae.kmp.home.automation.viewmodel

import com.bytedance.trae.kmp.home.automation.data.AutomationRunResult
import com.bytedance.trae.kmp.host.KmpHostInfo

sealed interface AutomationRunErrorPresentation {
    data class ParallelLimit(
        val limit: Int,
        val accountType: ParallelLimitAccountType,
    ) : AutomationRunErrorPresentation

    data object DailyLimit : AutomationRunErrorPresentation

    data object NotInActivityTime : AutomationRunErrorPresentation

    data object NoAccess : AutomationRunErrorPresentation

    data object Generic : AutomationRunErrorPresentation

    data object RiskAccountLogout : AutomationRunErrorPresentation
}

/**
 * 把 [AutomationRunResult.BusinessFailure] 翻译成 UI 渲染用的 [AutomationRunErrorPresentation]。
 *
 * - 40141 → [AutomationRunErrorPresentation.RiskAccountLogout]。
 * - 40142 → [AutomationRunErrorPresentation.DailyLimit]。
 * - 991502 → 按 detail 的 `blockReason` 分支：
 *   - 1 → [AutomationRunErrorPresentation.NoAccess]
 *   - 3 → [AutomationRunErrorPresentation.NotInActivityTime]
 *   - 2 → [AutomationRunErrorPresentation.ParallelLimit]，上限取服务端 `limit`
 *   - 其余：detail 为 null → 上限按 2 处理；`limit > 0` → 取服务端 `limit`；
 *     `limit` null / `limit <= 0` → [AutomationRunErrorPresentation.NoAccess]。
 * - 账号类型按 [hostInfo] 判定：
 *   - 非企业 → [ParallelLimitAccountType.PublicCloud]
 *   - 企业 Team 产品（产品类型 220/221）→ [ParallelLimitAccountType.EnterpriseTeam]
 *   - 其余企业 → [ParallelLimitAccountType.EnterpriseFlagship]
 * - 其余一律 [AutomationRunErrorPresentation.Generic]。
 */
internal fun AutomationRunResult.BusinessFailure.toErrorPresentation(
    hostInfo: KmpHostInfo,
): AutomationRunErrorPresentation = when (businessCode) {
    40141L -> AutomationRunErrorPresentation.RiskAccountLogout
    40142L -> AutomationRunErrorPresentation.DailyLimit
    991502L -> parallelLimitPresentation(hostInfo)
    else -> AutomationRunErrorPresentation.Generic
}

private fun AutomationRunResult.BusinessFailure.parallelLimitPresentation(
    hostInfo: KmpHostInfo,
): AutomationRunErrorPresentation {
    val detail = detail
    val blockReason = detail?.blockReason
    // Both stay null when detail is null, so the reason checks below fall through to the branch
    // for reasons other than 2.
    val serverLimit = detail?.limit

    if (blockReason == BLOCK_REASON_NO_SOLO_ENT) return AutomationRunErrorPresentation.NoAccess
    if (blockReason == BLOCK_REASON_NOT_IN_ACTIVITY_TIME) {
        return AutomationRunErrorPresentation.NotInActivityTime
    }
    // Any reason other than 1, 2 or 3, including null, lands here; e.g. reason 7 with limit 5
    // gives ParallelLimit(5), while reason 7 with limit 0 gives NoAccess.
    if (blockReason != BLOCK_REASON_PARALLEL_LIMITED) {
        if (detail == null) {
            // Since 2 is positive, parallelLimit keeps it for every account type, so an enterprise
            // user with no detail also sees 2 rather than 10 or 20.
            return parallelLimit(hostInfo, DEFAULT_PUBLIC_CLOUD_LIMIT)
        }
        return if (serverLimit != null && serverLimit > 0) {
            parallelLimit(hostInfo, serverLimit)
        } else {
            AutomationRunErrorPresentation.NoAccess
        }
    }

    // Reason 2 passes the server limit unchecked; parallelLimit swaps null or non-positive values
    // for the account default, e.g. null for a Team enterprise gives 10.
    return parallelLimit(hostInfo, serverLimit)
}

private fun parallelLimit(
    hostInfo: KmpHostInfo,
    serverLimit: Int?,
): AutomationRunErrorPresentation.ParallelLimit {
    // Account type picks only the fallback; a positive server limit always wins.
    val accountType = if (!hostInfo.isEnterprise) {
        ParallelLimitAccountType.PublicCloud
    } else if (hostInfo.enterpriseProductType in ENTERPRISE_TEAM_PRODUCT_TYPES) {
        ParallelLimitAccountType.EnterpriseTeam
    } else {
        ParallelLimitAccountType.EnterpriseFlagship
    }
    val fallbackLimit = when (accountType) {
        ParallelLimitAccountType.PublicCloud -> DEFAULT_PUBLIC_CLOUD_LIMIT
        ParallelLimitAccountType.EnterpriseTeam -> DEFAULT_ENTERPRISE_TEAM_LIMIT
        ParallelLimitAccountType.EnterpriseFlagship -> DEFAULT_ENTERPRISE_FLAGSHIP_LIMIT
    }
    // Limits of 0 or below are dropped, so limit is always positive.
    return AutomationRunErrorPresentation.ParallelLimit(
        limit = serverLimit?.takeIf { it > 0 } ?: fallbackLimit,
        accountType = accountType,
    )
}

/**
 * Values of detail.blockReason compared in parallelLimitPresentation.
 */
private const val BLOCK_REASON_NO_SOLO_ENT = 1
private const val BLOCK_REASON_PARALLEL_LIMITED = 2
private const val BLOCK_REASON_NOT_IN_ACTIVITY_TIME = 3

/**
 * Fallbacks for a null or non-positive server limit; the public-cloud 2 is also the no-detail
 * limit.
 */
private const val DEFAULT_PUBLIC_CLOUD_LIMIT = 2
private const val DEFAULT_ENTERPRISE_TEAM_LIMIT = 10
private const val DEFAULT_ENTERPRISE_FLAGSHIP_LIMIT = 20

// Team 产品类型，命中 → [ParallelLimitAccountType.EnterpriseTeam]；其余企业一律 EnterpriseFlagship。
private val ENTERPRISE_TEAM_PRODUCT_TYPES = setOf(220, 221)
