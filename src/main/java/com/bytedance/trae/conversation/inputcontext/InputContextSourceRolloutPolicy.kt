/*
 * Decides which context sources the input can offer. The enabledSources property gathers the
 * region, the account type and live feature flags, then hands them to the three-argument function.
 * That function applies all the rules without touching app state. The one-argument overload calls
 * the same function with fixed non-oversea TOC values, so only a feature predicate is needed.
 */
package com.bytedance.trae.conversation.inputcontext

import com.bytedance.trae.common.apphost.AppHost
import com.bytedance.trae.login.api.AccountType
import com.bytedance.trae.login.api.ILoginService
import com.bytedance.trae.settings.api.feature.Feature
import com.bytedance.trae.settings.api.feature.FeatureCapability
import com.ss.android.ugc.aweme.framework.services.ServiceManager

internal object InputContextSourceRolloutPolicy {
  /**
   * No source outside this set is ever returned, and the result keeps this order because both
   * setOf and buildSet preserve insertion order.
   */
  private val completedSources = setOf(
    ContextSource.PROJECT_FILES,
    ContextSource.PLUGINS,
    ContextSource.SKILLS,
    ContextSource.LIBRARY,
    ContextSource.LARK_DOCS,
    ContextSource.LARK_CONTACTS,
  )
  private val OVERSEA_UNSUPPORTED_SOURCES = setOf(
    ContextSource.LARK_DOCS,
  )

  val enabledSources: Set<ContextSource>
    get() {
      val isOversea = AppHost.isOversea()
      // An exception during the lookup, a missing service or a null account or type all map to
      // AccountType.UNKNOWN.
      val accountType = runCatching {
        ServiceManager.get().getService(ILoginService::class.java)?.accountInfo?.accountType
      }.getOrNull() ?: AccountType.UNKNOWN
      return enabledSources(
        isOversea = isOversea,
        accountType = accountType,
        isFeatureEnabled = FeatureCapability::isEnabled,
      )
    }

  internal fun enabledSources(
    isFeatureEnabled: (Feature) -> Boolean,
  ): Set<ContextSource> =
    enabledSources(
      isOversea = false,
      accountType = AccountType.TOC,
      isFeatureEnabled = isFeatureEnabled,
    )

  internal fun enabledSources(
    isOversea: Boolean,
    accountType: AccountType = AccountType.TOC,
    isFeatureEnabled: (Feature) -> Boolean,
  ): Set<ContextSource> = buildSet {
    completedSources.forEach { source ->
      val enabled = when {
        // The rules are checked in order: contact account support, then the oversea exclusion,
        // then feature flags. For example, LARK_DOCS when oversea is dropped even if its flag is
        // on, while domestic LIBRARY depends only on ARTIFACTS.
        source == ContextSource.LARK_CONTACTS && !LarkContactsEntryPolicy.isAccountSupported(isOversea, accountType) -> false
        isOversea && source in OVERSEA_UNSUPPORTED_SOURCES -> false
        else -> when (source) {
          ContextSource.LIBRARY -> isFeatureEnabled(Feature.ARTIFACTS)
          ContextSource.LARK_DOCS -> isFeatureEnabled(Feature.LARK_DOCS)
          else -> true
        }
      }
      if (enabled) add(source)
    }
  }
}
