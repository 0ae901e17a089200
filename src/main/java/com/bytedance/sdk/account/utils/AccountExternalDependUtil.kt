/*
 * Forwards each call to the externalDepend of the current TTAccountInit config when the config and
 * that dependency both exist. Otherwise showDialog uses the superclass behaviour, openWebPage
 * returns false and canInterceptSafeErrorCode returns true.
 */
package com.bytedance.sdk.account.utils

import com.bytedance.sdk.account.dialog.AccountDialogParams
import com.ss.android.account.AccountExternalDepend
import com.ss.android.account.TTAccountInit

object AccountExternalDependUtil : AccountExternalDepend() {
    override fun showDialog(dialogParams: AccountDialogParams): Boolean {
        return TTAccountInit.getConfigMayNull()?.externalDepend?.showDialog(dialogParams)
            ?: super.showDialog(dialogParams)
    }

    override fun openWebPage(schema: String, url: String?): Boolean {
        return TTAccountInit.getConfigMayNull()?.externalDepend?.openWebPage(schema, url) ?: false
    }

    override fun canInterceptSafeErrorCode(errorCode: Int): Boolean {
        return TTAccountInit.getConfigMayNull()?.externalDepend?.canInterceptSafeErrorCode(errorCode) ?: true
    }
}
