package com.bytedance.trae

import android.app.Application
import android.content.Context
import com.bytedance.trae.common.apphost.AppHost
import com.bytedance.trae.home.privacy.PrivacyManager

/**
 * The app's Application. Until the user agrees to the privacy terms it starts with the
 * no-privacy launcher, which runs no launch task; on agreement the authorized launcher runs them.
 */
class MainApplication : Application() {

  private lateinit var launcher: ILauncher

  override fun attachBaseContext(base: Context) {
    AppInitReporter.initAppRealInitTime()
    AppHost.init(this)
    launcher = if (PrivacyManager.isPrivacyAgreed(base)) PrivacyAuthorizedLauncher() else NoPrivacyAuthorizedLauncher()
    launcher.beforeAttachBaseContext(base)
    super.attachBaseContext(base)
    launcher.afterAttachBaseContext(base)
  }

  override fun onCreate() {
    launcher.beforeOnCreate(this)
    super.onCreate()
    registerActivityLifecycleCallbacks(AppHost.activityStackManager)
    launcher.afterOnCreate(this)
  }

  /** The user agreed during this run: the launch goes on as an authorized start would have. */
  fun onPrivacyAgreed() {
    if (launcher is PrivacyAuthorizedLauncher) return
    val authorized = PrivacyAuthorizedLauncher()
    launcher = authorized
    authorized.beforeAttachBaseContext(this)
    authorized.afterAttachBaseContext(this)
    authorized.beforeOnCreate(this)
    authorized.afterOnCreate(this)
  }
}
