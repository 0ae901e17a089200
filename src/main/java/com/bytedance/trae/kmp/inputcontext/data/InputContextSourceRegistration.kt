/*
 * Ties an input-context backend to the runtimes it supports, which default to all runtimes, and to
 * an optional gateway.
 */
package com.bytedance.trae.kmp.inputcontext.data

data class InputContextSourceRegistration(
    val backend: InputContextBackend,
    val supportedRuntimes: Set<InputContextRuntime> = InputContextRuntime.entries.toSet(),
    val gateway: InputContextGateway? = null,
)
