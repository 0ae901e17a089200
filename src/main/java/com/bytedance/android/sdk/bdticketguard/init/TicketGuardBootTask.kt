/*
 * Base for work that runs after boot finishes and its delay passes.
 */
package com.bytedance.android.sdk.bdticketguard.init

import java.util.concurrent.TimeUnit

abstract class TicketGuardBootTask {
    abstract val delay: Pair<Long, TimeUnit>

    // boot finish后执行
    abstract fun runBootTask()
}
