// Stand-in for the maker's shared-code image SDK (KImage): told when a load ends.
package com.bytedance.kmp.image.options

interface ImageLoadListener {
    fun onSuccess(successResult: SuccessResult) {}

    fun onFail(throwable: Throwable) {}

    class SuccessResult(val width: Int, val height: Int)
}
