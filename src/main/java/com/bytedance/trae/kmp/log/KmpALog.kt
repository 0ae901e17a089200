/*
 * Turns structured log calls into single-line key=value messages and passes them, along with
 * upload requests, to one replaceable handler. Every level method goes through write, which puts
 * the operation first, drops null fields and cleans keys and values before building a
 * KmpALogEntry. The handler starts as the no-op one, so entries are discarded and uploads complete
 * with false until configure is called.
 */
package com.bytedance.trae.kmp.log

object KmpALog {
    /**
     * Replaced by configure; each write and upload uses whichever handler is set at call time.
     */
    private var handler: KmpALogHandler = NoopKmpALogHandler

    fun configure(handler: KmpALogHandler) {
        this.handler = handler
    }

    fun upload(
        scene: String,
        startTimeSeconds: Long,
        endTimeSeconds: Long,
        completion: (Boolean) -> Unit = {},
    ) {
        handler.upload(scene, startTimeSeconds, endTimeSeconds, completion)
    }

    fun debug(tag: String, operation: String, fields: Map<String, Any?> = emptyMap()) {
        write(KmpALogLevel.Debug, tag, operation, fields)
    }

    fun info(tag: String, operation: String, fields: Map<String, Any?> = emptyMap()) {
        write(KmpALogLevel.Info, tag, operation, fields)
    }

    fun warn(tag: String, operation: String, fields: Map<String, Any?> = emptyMap()) {
        write(KmpALogLevel.Warn, tag, operation, fields)
    }

    fun error(tag: String, operation: String, fields: Map<String, Any?> = emptyMap()) {
        write(KmpALogLevel.Error, tag, operation, fields)
    }

    fun httpFailure(
        tag: String,
        operation: String,
        endpoint: String,
        statusCode: Int,
        businessCode: Long? = null,
        headers: Map<String, String>,
        errorType: String? = null,
        errorMessage: String? = null,
        fields: Map<String, Any?> = emptyMap(),
    ) {
        // Built-in fields go in first and caller fields last, so a caller key such as endpoint
        // overwrites the built-in value; buildMap keeps insertion order for the message.
        val entryFields = buildMap {
            put("endpoint", endpoint)
            put("http_code", statusCode)
            businessCode?.let { put("biz_code", it) }
            // Always present, since a missing or blank x-tt-logid header yields unavailable.
            put("logid", headers.logIdOrUnavailable())
            errorType?.let { put("error_type", it) }
            errorMessage?.let { put("error_message", it) }
            putAll(fields)
        }
        error(tag, operation, entryFields)
    }

    private fun write(
        level: KmpALogLevel,
        tag: String,
        operation: String,
        fields: Map<String, Any?>,
    ) {
        // Parts are joined by single spaces with the operation first; null field values are
        // skipped, so fields {a=1, b=null} with operation load give operation=load a=1.
        val message = buildList {
            add("operation=${operation.logValue()}")
            fields.forEach { (key, value) ->
                value?.toString()
                    ?.let { rawValue ->
                        val normalizedValue = if (key.equals("logid", ignoreCase = true) && rawValue.isBlank()) {
                            "unavailable"
                        } else {
                            // Only a blank value under a key equal to logid, in any case, is
                            // replaced with unavailable.
                            rawValue
                        }
                        "${key.logKey()}=${normalizedValue.logValue()}"
                    }
                    ?.let(::add)
            }
        }.joinToString(separator = " ")
        handler.write(
            KmpALogEntry(
                level = level,
                tag = tag,
                message = message,
            )
        )
    }
}
