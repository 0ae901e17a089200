package com.bytedance.badger.network

/**
 * 网络请求的接口
 */
interface IBadgerNetRequest {

    /** request 的 host */
    val host: String

    /** 进行网络 get 请求 */
    fun doGetRequest(request: RequestBundle): ResponseBundle

    /** 进行网络 post 请求 */
    fun doPostRequest(request: RequestBundle): ResponseBundle
}
