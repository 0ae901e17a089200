/*
 * Chooses a launcher once per process from the stored privacy choice and brackets both framework
 * super calls with its hooks, so launch work lands on either side of the framework's own setup.
 * AppHost is initialised first, because the authorized launcher reads AppHost.application right
 * after attachBaseContext. onPrivacyAgreed swaps in the authorized launcher during the run and
 * replays all four hooks in their usual order, since the real lifecycle calls have already passed.
 */
package com.bytedance.trae

import android.app.Application
import android.content.Context
import com.bytedance.trae.apm.api.IApmTrace
import com.bytedance.trae.apm.api.INpth
import com.bytedance.trae.apm.impl.ApmTraceImpl
import com.bytedance.trae.apm.impl.NpthImpl
import com.bytedance.trae.common.apphost.AppHost
import com.bytedance.trae.common.security.api.SecurityService
import com.bytedance.trae.common.security.impl.SecurityServiceImpl
import com.bytedance.trae.home.privacy.PrivacyManager
import com.bytedance.trae.image.api.IImageInitiator
import com.bytedance.trae.image.fresco.FrescoImageInitiator
import com.bytedance.trae.login.api.IDouyinLoginService
import com.bytedance.trae.login.api.ILoginService
import com.bytedance.trae.login.service.DouyinLoginServiceImpl
import com.bytedance.trae.login.service.LoginServiceImpl
import com.bytedance.trae.platform.ITraeSdkCommonDepend
import com.bytedance.trae.platform.api.ISdkCommonHttp
import com.bytedance.trae.push.api.IPushService
import com.bytedance.trae.push.impl.PushServiceImpl
import com.bytedance.trae.service.SdkCommonHttpImpl
import com.bytedance.trae.service.TraeSdkCommonDependImpl
import com.bytedance.trae.settings.api.ISettingsService
import com.bytedance.trae.settings.impl.SettingsServiceImpl
import com.ss.android.ugc.aweme.framework.services.ServiceManager

/**
 * The app's Application. It registers the app's service implementations with the ServiceManager
 * before anything looks them up. Until the user agrees to the privacy terms it starts with the
 * no-privacy launcher, which runs no launch task; on agreement the authorized launcher runs them.
 */
class MainApplication : Application() {

  /**
   * Assigned in attachBaseContext, which the framework calls before onCreate, so onCreate always
   * finds it set.
   */
  private lateinit var launcher: ILauncher

  override fun attachBaseContext(base: Context) {
    // Recorded before any other work, so the time covers everything that follows in this method.
    AppInitReporter.initAppRealInitTime()
    AppHost.init(this)
    // Every service is registered before the launcher runs. The static lookups in IApmTrace and
    // INpth cache their first result even when it is null, so a late registration would be missed.
    ServiceManager.get().registerService(ISettingsService::class.java, SettingsServiceImpl())
    ServiceManager.get().registerService(ITraeSdkCommonDepend::class.java, TraeSdkCommonDependImpl())
    ServiceManager.get().registerService(ISdkCommonHttp::class.java, SdkCommonHttpImpl)
    ServiceManager.get().registerService(INpth::class.java, NpthImpl())
    ServiceManager.get().registerService(IApmTrace::class.java, ApmTraceImpl())
    ServiceManager.get().registerService(IImageInitiator::class.java, FrescoImageInitiator(this))
    ServiceManager.get().registerService(IPushService::class.java, PushServiceImpl(this))
    ServiceManager.get().registerService(SecurityService::class.java, SecurityServiceImpl())
    ServiceManager.get().registerService(ILoginService::class.java, LoginServiceImpl())
    ServiceManager.get().registerService(IDouyinLoginService::class.java, DouyinLoginServiceImpl())
    // The privacy state is read through base, because the Application's own context is not
    // attached until super.attachBaseContext runs.
    launcher = if (PrivacyManager.isPrivacyAgreed(base)) PrivacyAuthorizedLauncher() else NoPrivacyAuthorizedLauncher()
    launcher.beforeAttachBaseContext(base)
    super.attachBaseContext(base)
    launcher.afterAttachBaseContext(base)
  }

  override fun onCreate() {
    launcher.beforeOnCreate(this)
    super.onCreate()
    // Registered after super.onCreate. From here on the stack manager sees each activity's
    // lifecycle.
    registerActivityLifecycleCallbacks(AppHost.activityStackManager)
    launcher.afterOnCreate(this)
  }

  /** The user agreed during this run: the launch goes on as an authorized start would have. */
  fun onPrivacyAgreed() {
    // A second agreement, or an agreement after an authorized start, does nothing, so the hooks
    // are not replayed twice.
    if (launcher is PrivacyAuthorizedLauncher) return
    val authorized = PrivacyAuthorizedLauncher()
    launcher = authorized
    // The Application itself serves as the context, since base is no longer at hand and the
    // Application is attached by now.
    authorized.beforeAttachBaseContext(this)
    authorized.afterAttachBaseContext(this)
    authorized.beforeOnCreate(this)
    authorized.afterOnCreate(this)
  }
}
