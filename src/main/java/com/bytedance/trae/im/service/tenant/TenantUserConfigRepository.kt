/*
 * Types and holder for content-security checks on outgoing messages. A MultimodalConfig lists
 * rules, each with a Regex that blocks or masks matches. A check ends in one of the
 * ContentSecurityMessageProcessResult cases, and the repository holds the current config for any
 * thread to read.
 */
package com.bytedance.trae.im.service.tenant

/** A tenant's content-security rules for what users send: a rule matches a pattern and blocks or masks it. */
data class MultimodalConfig(val rules: List<ContentSecurityRule> = emptyList())

/**
 * Whether matched text is blocked or masked is decided by block (true blocks).
 */
data class ContentSecurityRule(
    val ruleName: String,
    val ruleDetailName: String,
    val pattern: Regex,
    val block: Boolean,
)

/** The detail of a rule that matched, or of a check that failed. */
data class ContentSecurityDetail(val ruleName: String? = null, val ruleDetailName: String? = null, val message: String? = null)

/**
 * Outcome of checking a message: it passed, it was masked into new text and query, it was blocked
 * with the rule's detail, or the check failed with a detail.
 */
sealed class ContentSecurityMessageProcessResult {
    object Passed : ContentSecurityMessageProcessResult()
    data class Desensitized(val text: String, val query: String) : ContentSecurityMessageProcessResult()
    data class Blocked(val detail: ContentSecurityDetail) : ContentSecurityMessageProcessResult()
    data class Error(val detail: ContentSecurityDetail) : ContentSecurityMessageProcessResult()
}

/** The signed-in user's tenant config; the account's config is set when the tenant has one. */
object TenantUserConfigRepository {
    @Volatile
    var multimodalConfig: MultimodalConfig? = null

    /** The current config; nothing in the app fetches a tenant config, so it is what was set. */
    fun triggerRefreshIfNeeded(scene: String): MultimodalConfig? = multimodalConfig
}
