/*
 * Returns the moduleName sub-object of the SDK's account settings config. The result is null when
 * init config is unavailable, or when that entry is missing or is not an object.
 */
package com.bytedance.sdk.account.settings

import com.bytedance.sdk.account.impl.BDAccountDelegateInner
import com.ss.android.account.TTAccountInit
import org.json.JSONObject

class SettingsGetterImpl: ISettingsGetter {
    override fun getSettings(moduleName: String): JSONObject? {
        TTAccountInit.getConfigMayNull()?.let {
            return BDAccountDelegateInner.getSettingsInstance(it.applicationContext)
                .accountSettingsConfig
                ?.optJSONObject(moduleName)
        }
        return null
    }
}
