/*
 * Checks an automation form before submission: the trimmed name must be non-empty and at most 256
 * UTF-8 bytes, and the prompt must be submittable and serialize to at most 32,000 bytes.
 */
package com.bytedance.trae.kmp.home.automation.data

object AutomationFormValidator {
    private const val MAX_NAME_BYTES = 256
    private const val MAX_PROMPT_BYTES = 32_000

    fun isValid(
        name: String,
        prompt: String,
        promptTemplate: String? = null,
    ): Boolean {
        val trimmedName = name.trim()
        val trimmedPrompt = prompt.trim()
        val document = promptTemplate?.let { AutomationPromptDocument.parse(it, trimmedPrompt) }
        // Size is measured on the serialized payload, so any wrapping or template text also counts
        // toward the limit.
        val promptPayload = document?.serialize() ?: AutomationPromptParts.singleText(trimmedPrompt)
        val promptBytes = promptPayload.encodeToByteArray().size
        val promptIsValid = if (document != null) {
            document.isSubmittable
        } else {
            trimmedPrompt.isNotEmpty()
        }
        return trimmedName.isNotEmpty() &&
            isNameWithinLimit(trimmedName) &&
            promptIsValid &&
            promptBytes <= MAX_PROMPT_BYTES
    }

    fun isNameWithinLimit(name: String): Boolean = name.trim().encodeToByteArray().size <= MAX_NAME_BYTES
}
