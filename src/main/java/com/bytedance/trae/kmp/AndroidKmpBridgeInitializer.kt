/*
 * Installs Android implementations behind the shared-code bridges using a single Context. Each
 * configure call hands one handler object to its bridge, and handlers that need Android services
 * receive the Context. The media library and dialog handlers receive function references into
 * AndroidKmpActivityProvider rather than an Activity. This means the foreground activity is looked
 * up each time they use it, not fixed when configure runs.
 */
package com.bytedance.trae.kmp

import android.content.Context
import com.bytedance.keva.Keva
import com.bytedance.keva.KevaBuilder
import com.bytedance.trae.kmp.analytics.KmpAnalytics
import com.bytedance.trae.kmp.artifact.KmpArtifactIo
import com.bytedance.trae.kmp.host.AndroidKmpHostDialogHandler
import com.bytedance.trae.kmp.host.AndroidKmpMediaLibraryHandler
import com.bytedance.trae.kmp.host.KmpHostActions
import com.bytedance.trae.kmp.host.KmpHostDialogs
import com.bytedance.trae.kmp.host.KmpHostEnvironment
import com.bytedance.trae.kmp.host.KmpMediaLibrary
import com.bytedance.trae.kmp.log.KmpALog
import com.bytedance.trae.kmp.network.AndroidKmpHostResolverBridge
import com.bytedance.trae.kmp.performance.KmpFpsMonitor
import com.bytedance.trae.kmp.player.AndroidUniPlayerInitializer
import com.bytedance.trae.kmp.settings.KmpRemoteSettings
import com.bytedance.trae.kmp.storage.KmpKeyValueStorage
import com.bytedance.trae.network.HostResolver
import com.bytedance.trae.network.interceptor.TokenRefreshInterceptor
import com.bytedance.trae.service.TokenRefreshProviderImpl

object AndroidKmpBridgeInitializer {
    /**
     * Name of the Keva repository that backs KmpKeyValueStorage.
     */
    private const val KMP_KEY_VALUE_REPOSITORY = "trae_kmp"

    fun configure(base: Context) {
        AndroidKmpHostResolverBridge.configureFromNativeHostResolver()
        KmpHostEnvironment.configure(AndroidKmpHostInfo())
        KmpAnalytics.configure(AndroidKmpAnalyticsHandler())
        KmpALog.configure(AndroidKmpALogHandler())
        KmpRemoteSettings.configure(AndroidKmpRemoteSettingsProvider(base))
        AndroidUniPlayerInitializer.initialize(base)
        KmpArtifactIo.configure(base)
        KmpHostActions.configure(AndroidKmpHostActionHandler(base))
        KmpFpsMonitor.configure(AndroidKmpFpsMonitorHandler())
        // Passes the application context when one is available and falls back to base if
        // applicationContext is null.
        KmpMediaLibrary.configure(
            AndroidKmpMediaLibraryHandler(
                context = base.applicationContext ?: base,
                topFragmentActivity = AndroidKmpActivityProvider::currentFragmentActivity,
            ),
        )
        KmpHostDialogs.configure(
            AndroidKmpHostDialogHandler(
                activityProvider = AndroidKmpActivityProvider::currentActivity,
            ),
        )
        HostResolver.setLoginContextProvider(AndroidKmpLoginContextProvider())
        TokenRefreshInterceptor.setProvider(TokenRefreshProviderImpl.getInstance())
        // Runs before Keva.getRepo on the next line, so the repository is requested only after
        // Keva has been given a context.
        KevaBuilder.getInstance().setContext(base)
        KmpKeyValueStorage.configure(AndroidKmpKeyValueStore(Keva.getRepo(KMP_KEY_VALUE_REPOSITORY)))
    }
}
