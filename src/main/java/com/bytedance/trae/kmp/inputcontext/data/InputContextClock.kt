/*
 * Supplies the current time in milliseconds for input-context code.
 */
package com.bytedance.trae.kmp.inputcontext.data

interface InputContextClock {
  fun nowMillis(): Long
}
