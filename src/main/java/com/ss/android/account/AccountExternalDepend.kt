/*
 * Default handlers for work that needs the host app: showing a tips dialog on the top activity
 * from any thread, answering third-party auth requests, and deciding whether a safe error code may
 * be intercepted. Subclasses must supply openWebPage.
 */
package com.ss.android.account

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.bytedance.sdk.account.dialog.AccountDialogParams
import com.bytedance.sdk.account.dialog.AccountTipsDialog
import com.bytedance.sdk.account.utils.ActivityStack

/**
 * Used to handle cases where an Activity is needed, e.g.:
 * 1. Show a tips dialog.
 * 2. Go through a login process of third party platform.
 */
abstract class AccountExternalDepend {
  /**
   * Returns true as soon as a live top activity is found, even when the dialog is only queued;
   * false means nothing was shown. Off the main thread the dialog is posted to the main looper,
   * because views must be built there.
   */
  open fun showDialog(dialogParams: AccountDialogParams): Boolean {
    val activity = ActivityStack.getTopActivity()
    if (activity != null && !activity.isFinishing()) {
      if (Looper.myLooper() == Looper.getMainLooper()) {
        AccountTipsDialog(activity).apply {
          setDialogParams(dialogParams)
          show()
        }
      } else {
        Handler(Looper.getMainLooper()).post(Runnable {
          AccountTipsDialog(activity).apply {
            setDialogParams(dialogParams)
            show()
          }
        })
      }
      return true
    }
    return false
  }

  open fun handleThirdPartyAuth(
    context: Context,
    param: ThirdPartyAuthParams,
    callback: ThirdPartyAuthCallback
  ) {
    // By default it answers at once with a default-constructed ThirdPartyAuthResult; subclasses
    // that do a real third-party login override this.
    callback.onResult(ThirdPartyAuthResult())
  }

  abstract fun openWebPage(schema: String, url: String?): Boolean

  open fun canInterceptSafeErrorCode(errorCode: Int): Boolean = true
}
