/*
 * Launcher hooks that do nothing except one: after the base context is attached, it registers the
 * privacy receiver if PrivacyManager says the current process is not the privacy process.
 */
package com.bytedance.trae

import android.app.Application
import android.content.Context
import com.bytedance.trae.home.privacy.PrivacyManager

class NoPrivacyAuthorizedLauncher: ILauncher {

  override fun beforeOnCreate(application: Application) {
  }

  override fun beforeAttachBaseContext(context: Context) {

  }

  override fun afterOnCreate(application: Application) {
  }

  override fun afterAttachBaseContext(context: Context) {
    if (!PrivacyManager.isPrivacyProcess()) {
      PrivacyManager.registerReceiver(context)
    }
  }
}
