/*
 * Builds the SDK's init parameters mostly as lambdas, so the device id, foreground state and login
 * state are read fresh whenever the SDK asks, not once at init. Network traffic goes through
 * SecurityNetRequest. Logging goes through SecurityLogger, which sends log lines to logcat and
 * monitor events to the app's analytics. The boot report starts only after init has received these
 * parameters.
 */
package com.bytedance.trae.common.security.impl

import android.content.Context
import android.util.Log
import com.bytedance.badger.Badger
import com.bytedance.badger.BadgerInitParams
import com.bytedance.badger.BadgerLogger
import com.bytedance.badger.network.IBadgerNetRequest
import com.bytedance.badger.network.IPAddressInfo
import com.bytedance.trae.applog.api.IApplog
import com.bytedance.trae.common.apphost.AppHost
import com.bytedance.trae.common.security.api.SecurityService
import com.bytedance.trae.login.traeauth.TraeAuthStorage
import java.net.Inet4Address
import java.net.Inet6Address
import java.net.NetworkInterface
import org.json.JSONObject

/**
 * The app's security service: starts the security SDK (Badger) with the app's id, device id,
 * login and foreground state and its network access, then its boot report.
 */
class SecurityServiceImpl : SecurityService {

    override fun msInit(context: Context) {
        Badger.init(object : BadgerInitParams {
            override val appId: Int = AppHost.getAppId()
            override val context: Context = context
            // A function reference, so the interfaces are listed again on every call.
            override val publicIpAddressListGetter: () -> IPAddressInfo = ::interfaceAddresses
            override val deviceIdGetter: () -> String = { IApplog.getDeviceId() }
            // Foreground means some activity is resumed right now. While switching between two
            // activities it can briefly read false, because one pauses before the next resumes.
            override val isAppInForegroundGetter: () -> Boolean = { AppHost.activityStackManager.resumActivity != null }
            // Only the stored JWT's emptiness is checked, not its contents.
            override val isLoginGetter: () -> Boolean = { TraeAuthStorage.getJwtToken().isNotEmpty() }
            override val netRequestInterface: IBadgerNetRequest = SecurityNetRequest()
            override val logger: BadgerLogger = SecurityLogger
        })
        Badger.startBootReport()
    }

    /** The device's own non-loopback addresses. */
    private fun interfaceAddresses(): IPAddressInfo {
        // getNetworkInterfaces can return null, which becomes an empty list. Interfaces that are
        // down or loopback are skipped.
        val addresses = NetworkInterface.getNetworkInterfaces()?.toList().orEmpty()
            .filter { it.isUp && !it.isLoopback }
            .flatMap { it.inetAddresses.toList() }
        // Addresses are split by IP family. A link-local IPv6 address keeps its scope suffix, such
        // as %wlan0, in hostAddress.
        return IPAddressInfo(
            addresses.filterIsInstance<Inet4Address>().mapNotNull { it.hostAddress },
            addresses.filterIsInstance<Inet6Address>().mapNotNull { it.hostAddress },
        )
    }

    /** The SDK's log lines go to the log; its monitor events to the app's analytics. */
    private object SecurityLogger : BadgerLogger {
        override fun d(tag: String, msg: String) {
            Log.d(tag, msg)
        }

        override fun i(tag: String, msg: String) {
            Log.i(tag, msg)
        }

        /**
         * The variants with a Throwable pass it straight to Log, which accepts null.
         */
        override fun i(tag: String, msg: String, tr: Throwable?) {
            Log.i(tag, msg, tr)
        }

        override fun w(tag: String, msg: String) {
            Log.w(tag, msg)
        }

        override fun w(tag: String, msg: String, tr: Throwable?) {
            Log.w(tag, msg, tr)
        }

        override fun e(tag: String, msg: String) {
            Log.e(tag, msg)
        }

        override fun e(tag: String, msg: String, tr: Throwable?) {
            Log.e(tag, msg, tr)
        }

        /**
         * Monitor events are not logged; they go only to analytics.
         */
        override fun monitor(event: String, params: JSONObject) {
            IApplog.reportEvent(event, params)
        }

        override fun monitorBatch(events: List<Pair<String, String>>) {
            // Each entry's second part is parsed as JSON text. A malformed entry throws and stops
            // the rest of the batch.
            events.forEach { (event, params) -> IApplog.reportEvent(event, JSONObject(params)) }
        }
    }
}
