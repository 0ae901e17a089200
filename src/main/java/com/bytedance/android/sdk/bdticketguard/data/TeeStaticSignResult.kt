package com.bytedance.android.sdk.bdticketguard.data

/**
 * TEE静态签名结果：[Success]或[Fail]
 */
sealed class TeeStaticSignResult {

    /**
     * Keeps the last result so callers can inspect why no cached sign exists; the message embeds
     * that result's toString.
     */
    class NoTeeStaticSignCacheException(val lastResult: TeeStaticSignResult?) :
        Exception("no tee static sign cache, last result $lastResult")

    /**
     *
     * @param secTs 请求时间戳
     * @param sign 签名
     * @param teePubKey tee公钥
     * @param serverTime 服务端的时间
     */
    data class Success(val secTs: String, val sign: String, val teePubKey: String, val serverTime: Long) :
        TeeStaticSignResult()

    /**
     *
     * @param errorCode 签名错误码
     * @param errorMsg 签名错误信息
     */
    data class Fail(val errorCode: Int, val errorMsg: String, val throwable: Throwable? = null) :
        TeeStaticSignResult()

    /**
     * All codes are negative: -300x for general and TEE setup errors, -3102 for a missing cache,
     * -3301 for IPC failure.
     */
    companion object {
        //通用错误
        const val UNKNOWN = -3000

        //创建签名失败
        const val CREATE_SIGN_FAIL = -3001

        //tee初始化失败
        const val TEE_INIT_FAIL = -3002

        //tee未初始化
        const val TEE_NOT_INIT = -3003

        //无签名缓存
        const val ERROR_NO_SIGN_CACHE = -3102

        //ipc通信异常
        const val ERROR_IPC_FAILED = -3301
    }
}
