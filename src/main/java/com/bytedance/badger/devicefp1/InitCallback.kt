/*
 * Adapts DeviceFp1Task.execute to Runnable by holding the task together with the context it needs.
 */
package com.bytedance.badger.devicefp1

import android.content.Context

/** Runs one DeviceFp1Task execution on the task's request runner. */
internal class InitCallback(
    private val owner: DeviceFp1Task,
    private val context: Context
) : Runnable {
    override fun run() {
        owner.execute(context)
    }
}
