// Stand-in for the account SDK's settings reader service: the account settings of one module.
package com.bytedance.sdk.account.settings

import com.bytedance.news.common.service.manager.IService
import org.json.JSONObject

interface ISettingsGetter : IService {
    fun getSettings(moduleName: String): JSONObject?
}
