/*
 * Runs as a "Basic" launch task that configures the account SDK, opens the readiness gate only
 * after TTAccountInit.init returns, and then checks the stored refresh token's expiry.
 */
package com.bytedance.trae.init.task

import android.content.Context
import com.bytedance.lego.init.model.IInitTask
import com.bytedance.trae.common.apphost.AppHost
import com.bytedance.trae.init.task.base.IInitReportTask
import com.bytedance.trae.login.api.AccountSdkReadyGate
import com.bytedance.trae.login.traeauth.TraeAuthStorage
import com.bytedance.trae.login.traeauth.logoutExpiredSession
import com.bytedance.trae.network.HostResolver
import com.bytedance.trae.network.HostType
import com.ss.android.TTAccountConfig
import com.ss.android.account.TTAccountInit

class InitAccountTask : IInitTask, IInitReportTask {
    override val scene: String = "Basic"

    /**
     * Sets up the account (passport) SDK (a stand-in here) with the app's context and the passport
     * host, then lets the login code that waits for it go on. A session whose refresh token has
     * expired is signed out.
     */
    override fun runInternal() {
        TTAccountInit.init(object : TTAccountConfig {
            override fun getApplicationContext(): Context = AppHost.application

            // Both config methods are evaluated each time the SDK calls them, not once here.
            override fun host(): String = HostResolver.getBaseUrl(HostType.PASSPORT)
        })
        AccountSdkReadyGate.markReady()
        val refreshExpireAt = TraeAuthStorage.getRefreshExpireAt()
        // logoutExpiredSession runs only with a non-empty refresh token and an expiry from 1 up to
        // but not including now: with now at 2000 ms, an expiry of 1500 triggers it, while 0 or
        // 2500 does not.
        if (TraeAuthStorage.getRefreshToken().isNotEmpty() && refreshExpireAt in 1 until System.currentTimeMillis()) {
            logoutExpiredSession()
        }
    }
}
