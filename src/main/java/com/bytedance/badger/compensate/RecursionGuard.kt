package com.bytedance.badger.compensate

/**
 * Per-thread flag: true while this thread is inside a call that must not re-enter itself.
 */
internal class RecursionGuard : ThreadLocal<Boolean>()
