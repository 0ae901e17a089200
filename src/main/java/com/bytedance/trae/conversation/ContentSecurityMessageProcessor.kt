/*
 * Runs every rule's pattern over the whole text and decides in a fixed order. No match passes the
 * text, any matching blocking rule blocks it, and otherwise every match is masked. A null config
 * or an empty rule list always passes.
 */
package com.bytedance.trae.conversation

import com.bytedance.trae.im.service.tenant.ContentSecurityDetail
import com.bytedance.trae.im.service.tenant.ContentSecurityMessageProcessResult
import com.bytedance.trae.im.service.tenant.MultimodalConfig

/** Checks an outgoing message against the tenant's rules: a blocking rule blocks it, others mask what they match. */
object ContentSecurityMessageProcessor {
    fun processOutgoingMessage(originalDisplayContent: String, multimodalConfig: MultimodalConfig?): ContentSecurityMessageProcessResult {
        val rules = multimodalConfig?.rules.orEmpty()
        val matched = rules.filter { it.pattern.containsMatchIn(originalDisplayContent) }
        if (matched.isEmpty()) return ContentSecurityMessageProcessResult.Passed
        // The first blocking rule in rule order names the block, even when other blocking rules
        // matched too.
        matched.firstOrNull { it.block }?.let {
            return ContentSecurityMessageProcessResult.Blocked(ContentSecurityDetail(it.ruleName, it.ruleDetailName))
        }
        // Masks rule by rule on the already masked text, writing one asterisk per matched
        // character, so the length never changes. For example, "call 12345" under a digit rule
        // becomes "call *****".
        val masked = matched.fold(originalDisplayContent) { text, rule -> rule.pattern.replace(text) { "*".repeat(it.value.length) } }
        // Both fields of the result get the masked text.
        return ContentSecurityMessageProcessResult.Desensitized(masked, masked)
    }
}
