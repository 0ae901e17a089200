/*
 * Subclasses supply only getTaskInfo; toString is fixed to return it.
 */
package com.bytedance.badger.compensate

/**
 * A task that names itself: the pool's rejection log prints a task through toString.
 */
internal abstract class SimpleTask : Runnable {
    abstract fun getTaskInfo(): String

    override fun toString(): String = getTaskInfo()
}
