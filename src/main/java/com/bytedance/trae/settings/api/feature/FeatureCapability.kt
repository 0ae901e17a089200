/*
 * Chooses a scope from the current account type, reads that scope's object from the remote
 * settings JSON, and returns the feature's boolean. A missing config, scope or key falls back to
 * the feature's default.
 */
package com.bytedance.trae.settings.api.feature

import com.bytedance.trae.kmp.settings.KmpRemoteSettings
import com.bytedance.trae.login.api.AccountType
import com.bytedance.trae.login.api.ILoginService
import com.ss.android.ugc.aweme.framework.services.ServiceManager
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull

/**
 * Whether a feature is on: the remote "feature_capability_config" value under the signed-in
 * account's scope ("toc", "tob" or "sso"), else the feature's default.
 */
object FeatureCapability {
    private const val CONFIG_KEY = "feature_capability_config"

    fun isEnabled(feature: Feature): Boolean {
        // No login service, no account, or any other account type gives "toc".
        val scope = when (ServiceManager.get().getService(ILoginService::class.java)?.getAccountInfo()?.getAccountType()) {
            AccountType.TOB -> "tob"
            AccountType.BYTEDANCE -> "sso"
            else -> "toc"
        }
        // A scope value that is not an object counts as missing.
        val config = KmpRemoteSettings.jsonObject(CONFIG_KEY)?.get(scope) as? JsonObject
        // For example, {"tob":{"artifacts":false}} turns artifacts off for a TOB account, while a
        // TOC account keeps the default true.
        return (config?.get(feature.remoteKey) as? JsonPrimitive)?.booleanOrNull ?: feature.defaultEnabled
    }
}
