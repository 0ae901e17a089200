// Stand-in for the account SDK's init-task listener: called once with the task's result.
package com.bytedance.sdk.account.init

fun interface InitListener<T> {
    fun onFinish(result: TaskResult<T>)
}
