/*
 * Holds a task's data, numeric error code (default -1) and message.
 */
package com.bytedance.sdk.account.init

class TaskResult<T> {
    var data: T? = null
    var error: Number = -1
    var errorMsg: String = ""

}
