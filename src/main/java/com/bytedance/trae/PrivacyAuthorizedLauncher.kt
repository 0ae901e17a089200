/*
 * Fills the launcher hooks for an agreed start. The start time is recorded before
 * attachBaseContext, and the scheduler's task period runs after each super call. After the
 * onCreate period's tasks, afterOnCreate sets up the KMP network registration, the resource
 * context and the bridge, in that order.
 */
package com.bytedance.trae

import android.app.Application
import android.content.Context
import com.bytedance.lego.init.InitScheduler
import com.bytedance.lego.init.model.InitPeriod
import com.bytedance.trae.common.apphost.AppHost
import com.bytedance.trae.kmp.AndroidKmpBridgeInitializer
import com.bytedance.trae.kmp.network.KmpNetworkInitializer
import org.jetbrains.compose.resources.initKMPResourceContext

/** The launch once the user has agreed to the privacy terms: the launch tasks run. */
class PrivacyAuthorizedLauncher : ILauncher {

  override fun beforeAttachBaseContext(context: Context) {
    AppInitReporter.initAppStartTime()
  }

  override fun afterAttachBaseContext(context: Context) {
    // Reads AppHost.application rather than the given context, so AppHost.init must have run
    // before this.
    InitScheduler.runPeriod(AppHost.application, InitPeriod.APP_SUPER2ATTACHBASEEND)
  }

  override fun beforeOnCreate(application: Application) {
  }

  override fun afterOnCreate(application: Application) {
    InitScheduler.runPeriod(application, InitPeriod.APP_SUPER2ONCREATEEND)
    KmpNetworkInitializer.ensureRegistered()
    initKMPResourceContext(application)
    AndroidKmpBridgeInitializer.configure(application)
  }
}
