/*
 * Logs one socket transport event as a single JSON line, taking the HTTP status and chosen API
 * headers from an optional OkHttp response. Header values become single-line text capped in
 * length. The status code and message are also redacted, while the log id is only normalized.
 * Errors thrown by the logger are swallowed.
 */
@file:JvmName("DoubaoWebSocketKt")

package com.bytedance.trae.conversation.voice.doubao

import com.bytedance.trae.utils.logger.FLogger
import okhttp3.Response
import org.json.JSONObject

private const val LOG_TAG = "VoiceTranscription"

private const val HEADER_API_STATUS_CODE = "X-Api-Status-Code"

private const val HEADER_API_MESSAGE = "X-Api-Message"

private const val HEADER_SERVER_LOG_ID = "X-Tt-Logid"

private const val MAX_TRANSPORT_LOG_VALUE_LENGTH = 160

internal fun logTransportEvent(
    event: String,
    response: Response? = null,
    closeCode: Int? = null,
    errorType: String? = null,
) {
    val payload = JSONObject()
        .put("event", event)
        .put("http_status", response?.code ?: -1)
    if (closeCode != null) {
        payload.put("close_code", closeCode)
    }
    if (errorType != null) {
        payload.put("error_type", errorType)
    }
    // A header that is missing or blank is left out instead of being logged empty.
    response
        ?.header(HEADER_API_STATUS_CODE)
        ?.takeIf { it.isNotBlank() }
        ?.let { payload.put("api_status_code", sanitizeTransportValue(it)) }
    response
        ?.header(HEADER_API_MESSAGE)
        ?.takeIf { it.isNotBlank() }
        ?.let { payload.put("api_message", sanitizeTransportValue(it)) }
    // The log id is normalized but not redacted, so an id of 24 or more characters is kept whole.
    response
        ?.header(HEADER_SERVER_LOG_ID)
        ?.takeIf { it.isNotBlank() }
        ?.let { payload.put("server_log_id", normalizeTransportValue(it)) }
    runCatching { FLogger.i(LOG_TAG, payload.toString()) }
}

private fun sanitizeTransportValue(value: String): String {
    // Masks bearer tokens, api-key or token assignments, and any run of 24 or more letters,
    // digits, underscores or hyphens; for example, token=abc becomes <redacted>. Normalization
    // runs first, so the pattern sees single-spaced text.
    val redactionRegex = Regex(
        pattern = "(?i)(bearer\\s+\\S+|(?:api[-_ ]?key|token)\\s*[:=]\\s*\\S+|[a-z0-9_-]{24,})",
    )
    return redactionRegex.replace(normalizeTransportValue(value), "<redacted>")
}

/**
 * Control characters become spaces and whitespace runs collapse before trimming, and the
 * 160-character cut comes last; for example, "a\n\n b " becomes "a b".
 */
internal fun normalizeTransportValue(value: String): String =
    value.replace(Regex("[\\u0000-\\u001F\\u007F]"), " ")
        .replace(Regex("\\s+"), " ")
        .trim()
        .take(MAX_TRANSPORT_LOG_VALUE_LENGTH)
