/*
 * The outcome of one source run: success, the ID, attempts made and collected errors.
 */
package com.bytedance.badger.devicefp1

internal data class SourceExecutionResult(
    val success: Boolean,
    val deviceFp1: String? = null,
    val attempts: Int = 0,
    val errors: List<Throwable> = emptyList()
)
