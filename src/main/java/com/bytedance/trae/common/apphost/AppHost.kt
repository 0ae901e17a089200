/*
 * Holds the Application and its start timestamps, which init sets together, plus build-config
 * values fixed when the object is first loaded. Reading application or appStartTime before init
 * throws, because both are lateinit.
 */
package com.bytedance.trae.common.apphost

import android.app.Application
import android.os.SystemClock
import com.bytedance.trae.BuildConfig

/**
 * The running application and the build facts the app reads from anywhere. The Application sets
 * it first thing in attachBaseContext.
 */
object AppHost {

    lateinit var application: Application
        private set

    /** Wall-clock and elapsed-realtime milliseconds at which the app process started. */
    lateinit var appStartTime: Pair<Long, Long>
        private set

    val activityStackManager = ActivityStackManager()

    val buildChannel: String = BuildConfig.BUILD_CHANNEL

    val updateVersionCode: Int = BuildConfig.UPDATE_VERSION_CODE

    /**
     * True for any channel containing "test", for example "local_test".
     */
    val isTestChannel: Boolean = buildChannel.contains("test")

    fun init(application: Application) {
        this.application = application
        appStartTime = System.currentTimeMillis() to SystemClock.elapsedRealtime()
    }

    fun isDebug(): Boolean = BuildConfig.DEBUG

    fun isOversea(): Boolean = BuildConfig.IS_OVERSEA

    fun getAppId(): Int = BuildConfig.APP_ID
}
