/*
 * Open base implementation of the login service whose login does nothing and never invokes the
 * callback.
 */
package com.bytedance.sdk.account.bus.impl

import com.bytedance.sdk.account.bus.IAccountSdkLoginService

open class AbsAccountSdkLoginService: IAccountSdkLoginService {
    override fun login(
        scene: String,
        extraData: Map<String, String>,
        callback: IAccountSdkLoginService.LoginCallback
    ) {
        
    }
}
