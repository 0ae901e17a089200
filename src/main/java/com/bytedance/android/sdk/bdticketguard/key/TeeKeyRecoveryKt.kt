/*
 * Shared helpers for key recovery. It provides a lazily opened preferences handle and a one-time
 * Flipped hidden-API setup guarded by an atomic flag. It also detects which keystore generation is
 * present by probing provider classes, offers reflective field access, and walks a throwable's
 * cause chain capped at 20 links.
 */
@file:JvmName("TeeKeyRecoveryKt")

package com.bytedance.android.sdk.bdticketguard.key

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import com.bytedance.android.sdk.bdticketguard.TGLog
import com.bytedance.android.sdk.bdticketguard.TicketGuardInnerFrameWork
import com.bytedance.mira.plugin.hook.flipped.Flipped
import java.util.concurrent.atomic.AtomicBoolean

private const val TAG = "TeeKeyRecovery"

/**
 * If no application context exists on first access, the lazy value stays null for the life of the
 * process.
 */
internal val sp: SharedPreferences? by lazy {
    TicketGuardInnerFrameWork.getApplicationContext()?.getSharedPreferences("sp_TicketGuardManager", Context.MODE_PRIVATE)
}

private val isFlippedInitialized = AtomicBoolean(false)


/**
 * Returns 1 only below API 31 when just the keystore1 provider loads, and 2 whenever the keystore2
 * provider loads; otherwise -1. For example, API 30 with both classes present gives 2.
 */
internal fun getKeyStoreVersion(): Int {
    val isAtMostS = Build.VERSION.SDK_INT < 31
    val hasKeyStore2Provider = findClass("android.security.keystore2.AndroidKeyStoreProvider") != null
    val hasKeyStore1Provider = findClass("android.security.keystore.AndroidKeyStoreProvider") != null
    val isKeyStore1 = isAtMostS && !hasKeyStore2Provider && hasKeyStore1Provider
    return if (isKeyStore1) 1 else if (hasKeyStore2Provider) 2 else -1
}

/**
 * Any Throwable, including linkage errors, counts as the class being absent.
 */
private fun findClass(name: String): Class<*>? =
    try { Class.forName(name) } catch (_: Throwable) { null }


/**
 * Only a missing field is logged and turned into null; access or argument failures still throw.
 */
internal fun getField(instance: Any?, clazz: Class<*>, name: String): Any? {
    return try {
        clazz.getDeclaredField(name).also { it.isAccessible = true }.get(instance)
    } catch (e: NoSuchFieldException) {
        TGLog.w(TAG, "Field $name not found in ${clazz.name}", e)
        null
    }
}

internal fun setField(clazz: Class<*>, instance: Any?, name: String, value: Any?) {
    // Throws if the field is missing; pass null as instance for a static field.
    clazz.getDeclaredField(name).also { it.isAccessible = true }.set(instance, value)
}

/**
 * 只初始化一次，重复调用安全。
 */
internal fun initFlippedIfNeeded(source: String) {
    // compareAndSet lets exactly one caller run the setup even under races; the flag is set first,
    // so a failed setup is never retried.
    if (isFlippedInitialized.compareAndSet(false, true)) {
        try {
            Flipped.invokeHiddenApiRestrictions()
            TGLog.i(TAG, "Flipped initialized ($source)")
        } catch (t: Throwable) {
            TGLog.e(TAG, "Failed to init Flipped ($source)", t)
        }
    }
}

internal fun Throwable.hasMessageInChain(needle: String): Boolean {
    var current: Throwable? = this
    var depth = 0
    // The 20-link cap also ends the loop on a cyclic cause chain.
    while (current != null && depth < 20) {
        if (current.message?.contains(needle) == true) {
            return true
        }
        current = current.cause
        depth++
    }
    return false
}

private fun Throwable.throwableChain(): List<String> {
    val chain = mutableListOf<String>()
    var current: Throwable? = this
    var depth = 0
    while (current != null && depth < 20) {
        // Each entry is the simple class name, followed by ": message" when the message is not
        // blank.
        chain += buildString {
            append(current.javaClass.simpleName)
            current.message?.takeIf { it.isNotBlank() }?.let { append(": "); append(it) }
        }
        current = current.cause
        depth++
    }
    return chain
}
