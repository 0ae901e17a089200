// Stand-in for the account SDK's authorisation service factory and initialiser interfaces.
package com.bytedance.sdk.account.platform.base

import android.content.Context
import com.bytedance.sdk.account.platform.api.IAuthorizeService

interface AuthorizeCreator<T : IAuthorizeService> {
    fun createService(context: Context): T
}

interface AuthorizeIniter {
    fun init(context: Context)
}
