package com.bytedance.trae.conversation

import com.bytedance.trae.login.api.AccountType
import com.bytedance.trae.login.api.ILoginService
import com.ss.android.ugc.aweme.framework.services.ServiceManager

/** Questions about the signed-in account that the conversation screens ask. */
object LoginUtils {
    /** True when the signed-in account is an enterprise (to-business) account. */
    fun isEnterpriseLogin(): Boolean =
        ServiceManager.get().getService(ILoginService::class.java)?.getAccountInfo()?.getAccountType() == AccountType.TOB

    /** True when the consumer (ToC) paid features do not apply: an enterprise account. */
    fun shouldSkipTocCommercialFeatures(): Boolean = isEnterpriseLogin()
}
