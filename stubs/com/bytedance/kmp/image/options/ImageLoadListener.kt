// Stand-in for the maker's shared-code image SDK (KImage): told when a load starts and ends.
package com.bytedance.kmp.image.options

interface ImageLoadListener {
    fun onLoadStart() {}

    fun onSuccess(successResult: SuccessResult) {}

    fun onFail(throwable: Throwable) {}

    class SuccessResult(val imageWidth: Int, val imageHeight: Int)
}
