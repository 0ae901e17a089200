/*
 * Always succeeds with empty string data, ignoring the context, the config and the request token.
 */
package com.bytedance.badger.module

import android.content.Context
import com.bytedance.badger.data.BadgerResult
import com.bytedance.badger.data.toBadgerData
import com.bytedance.badger.module.BadgerModuleBase.BadgerRequestData

class EmptyInfoModule : FeatureGatedModule() {
    override fun getInfo(context: Context, config: String, requestData: BadgerRequestData): BadgerResult {
        return BadgerResult.Success("".toBadgerData())
    }
}
