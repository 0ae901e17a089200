/*
 * Builds one shared DeviceFp1Task on first read, using Kotlin's default synchronized lazy.
 */
package com.bytedance.badger.devicefp1

object TaskHolder {
    val instance: DeviceFp1Task by lazy(TaskInstanceFactory)
}
