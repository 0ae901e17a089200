/*
 * Holds one process-wide config of optional callbacks, a logger, a reporter, a blacklist fetcher
 * and a debug flag, and routes calls to them. Callers get the instance through getInstance and
 * pass a builder to doInit. Every later call reads from that builder. Before doInit, the getters
 * return null and reports do nothing. Errors go to the event callback first, and are then rethrown
 * only in debug mode.
 */
package com.airbnb.lottie

import com.airbnb.lottie.report.IdentityCard

import java.util.HashSet

class LottieManager private constructor(){
    private var builder: LottieConfigBuilder? = null

    /**
     * The callback sees the error before debug mode rethrows it wrapped in a RuntimeException.
     * With no builder set, nothing happens.
     */
    fun reportError(e: Exception?, lottieResId: String?) {
        builder?.lottieEventCallback?.onEvent(e, lottieResId)
        if (builder?.isDebug == true) {
            throw RuntimeException(e)
        }
    }

    fun getILogger(): ILogger? {
        return builder?.lottieLogger
    }

    fun getBlackListFetcher(): IAsyncDrawBlackListFetcher? {
        return builder?.iBlackListFetcher
    }

    fun reportFirstFrameInfo(idCard: IdentityCard) {
        builder?.idInfoReporter?.onFirstFrameRender(idCard)
    }

    /**
     * Reads straight from LottieCompositionFactory, so it works before doInit too.
     */
    fun getCurLottieAnimSet(): String {
        return LottieCompositionFactory.getCurCacheList()
    }

    /**
     * Keeps a reference to the builder, not a copy. Setters called on the builder afterwards still
     * take effect, and a second call replaces the whole config.
     */
    fun doInit(builder: LottieConfigBuilder) {
        this.builder = builder
    }

    class LottieConfigBuilder {
        var lottieEventCallback: LottieEventCallback? = null
        var lottieLogger: ILogger? = null
        var idInfoReporter: IDInfoReporter? = null
        var iBlackListFetcher: IAsyncDrawBlackListFetcher? = null
        var isDebug: Boolean = false

        fun setLottieEventCallbackListener(lottieEventCallback: LottieEventCallback): LottieConfigBuilder {
            this.lottieEventCallback = lottieEventCallback
            return this
        }

        fun setLogger(logger: ILogger): LottieConfigBuilder {
            this.lottieLogger = logger
            return this
        }

        fun setInfoReporter(reporter: IDInfoReporter): LottieConfigBuilder {
            this.idInfoReporter = reporter
            return this
        }

        /**
         * This setter returns Unit, unlike the others, so a call chain has to end here.
         */
        fun setBlackListFetcher(blackListFetcher: IAsyncDrawBlackListFetcher) {
            this.iBlackListFetcher = blackListFetcher
        }

        fun setDebug(debug: Boolean): LottieConfigBuilder {
            this.isDebug = debug
            return this
        }

        /**
         * Returns the same mutable builder, not a frozen snapshot.
         */
        fun build(): LottieConfigBuilder {
            return this
        }
    }

    interface LottieEventCallback {
        fun onEvent(e: Exception?, resId: String?)
    }

    interface ILogger {
        fun i(tag: String, msg: String)
        fun w(tag: String, msg:String)
    }

    interface IDInfoReporter {
        fun onFirstFrameRender(idCard: IdentityCard?)
    }

    interface IAsyncDrawBlackListFetcher {
        fun fetchViewBlackList(): HashSet<String>
        fun fetchContextBlackList(): HashSet<String>
        fun fetchIDBlackList(): HashSet<String>
    }

    companion object {
        /**
         * Makes the instance written inside the lock visible to threads doing the unlocked first
         * check.
         */
        @Volatile
        private var lottieManager: LottieManager? = null

        @JvmStatic
        fun getInstance(): LottieManager {
            // The outer check skips the lock once the instance exists. The inner check, under the
            // lock, stops two racing threads from both constructing one.
            if (lottieManager == null) {
                synchronized(LottieManager::class.java) {
                    if (lottieManager == null) {
                        lottieManager = LottieManager()
                    }
                }
            }
            return lottieManager!!
        }
    }
}
