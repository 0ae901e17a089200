/*
 * Records whether an operation succeeded, keeping its throwable on failure and the creation time
 * in milliseconds; instances come only from success() or fail().
 */
package com.bytedance.android.sdk.bdticketguard

class TimedResult private constructor(val throwable: Throwable? = null, val timestamp: Long = System.currentTimeMillis()) {
  fun isSuccess(): Boolean {
    return throwable == null
  }

  override fun toString(): String {
    return "TimedResult(isSuccess=${isSuccess()}, throwable=${TGLog.summarizeException(throwable)}, timestamp=$timestamp)"
  }

  companion object {
    fun success() = TimedResult()

    fun fail(throwable: Throwable) = TimedResult(throwable)
  }
}
