/*
 * The factory handed to lazy; each call constructs a new DeviceFp1Task.
 */
package com.bytedance.badger.devicefp1

internal object TaskInstanceFactory : () -> DeviceFp1Task {

    override fun invoke(): DeviceFp1Task {
        return DeviceFp1Task()
    }
}
