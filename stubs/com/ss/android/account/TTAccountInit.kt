// Stand-in for the account (passport) SDK's entry point: keeps the configuration the app sets up at start
// and starts the SDK's activity tracking, its token manager, its ticket guard (with the attest sign), the token-beat
// blocker and the device-transfer check, and hands the network SDK its second-verification retry; the set-up's duration is reported once the app has settled.
package com.ss.android.account

import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.bytedance.frameworks.baselib.network.http.NetworkParams
import com.bytedance.sdk.account.devicetransfer.AccountDeviceTransferManager
import com.bytedance.sdk.account.ticketguard.AccountTicketGuardManager
import com.bytedance.sdk.account.twiceverify.TwiceVerifyRetryRequestCallback
import com.bytedance.sdk.account.utils.ActivityStack
import com.ss.android.TTAccountConfig
import com.ss.android.TTAccountExtraConfig
import com.ss.android.account.token.TTNetTokenBeatBlockerBridge
import com.ss.android.token.TTTokenManager

object TTAccountInit {
    @Volatile
    private var config: TTAccountConfig? = null

    @Volatile
    private var extraConfig: TTAccountExtraConfig? = null

    @JvmStatic
    @JvmOverloads
    fun init(config: TTAccountConfig, extraConfig: TTAccountExtraConfig? = null) {
        LaunchDurationMonitor.onInitStart(config.applicationContext)
        this.config = config
        this.extraConfig = extraConfig
        (config.applicationContext.applicationContext as? Application)?.let { ActivityStack.init(it) }
        TTTokenManager.initialize(config.applicationContext)
        AccountTicketGuardManager.triggerTicketInit(config.applicationContext, "account_init", null)
        AccountTicketGuardManager.initAttestSign(config.applicationContext) {}
        TTNetTokenBeatBlockerBridge.install()
        AccountDeviceTransferManager.tryInit()
        NetworkParams.setRetryRequestByHeaderCallback(TwiceVerifyRetryRequestCallback())
        LaunchDurationMonitor.onInitFinish()
        Handler(Looper.getMainLooper()).postDelayed({ LaunchDurationMonitor.reportLaunchInfo() }, LaunchDurationMonitor.DELAY_REPORT_LAUNCH_INFO_MS)
    }

    /** The configuration, or null before the SDK is set up. */
    @JvmStatic
    fun getConfigMayNull(): TTAccountConfig? = config

    /** The configuration; the SDK must be set up. */
    @JvmStatic
    fun getConfig(): TTAccountConfig = config ?: throw IllegalStateException("TTAccountInit.init not called")

    @JvmStatic
    fun getExtraConfig(): TTAccountExtraConfig? = extraConfig

    @JvmStatic
    fun hasInit(): Boolean = config != null

    /** The host's provider of the request-tag header, or null when it gives none. */
    @JvmStatic
    fun getRequestTagHeaderProvider(): RequestTagHeaderProvider? = config?.requestTagHeaderProvider

    @JvmStatic
    fun getApplicationContext(): Context = getConfig().applicationContext
}
