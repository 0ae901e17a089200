// Stand-in for the badger helper library's retry counter (com.bm.badgervi), which the tree does not
// hold: how many sends came before the attempt a RetryInfo stands for.
package com.bm.badgervi

import com.bytedance.badger.network.DelayedRetry
import com.bytedance.badger.network.ImmediateRetry
import com.bytedance.badger.network.RetryInfo

fun RetryInfo.retryCount(): Int = when (this) {
    is ImmediateRetry -> currentRetryCount
    is DelayedRetry -> immediateRetryCount + currentRetryCount
    else -> 0
}
