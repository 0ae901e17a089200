/*
 * Returns the app's own package name from the Context as a successful result. It never fails and
 * ignores the config and the request data.
 */
package com.bytedance.badger.module

import android.content.Context
import com.bytedance.badger.data.BadgerResult
import com.bytedance.badger.data.toBadgerData

internal class PackageNameModule : FeatureGatedModule() {

    override fun getInfo(
        context: Context,
        config: String,
        requestData: BadgerRequestData,
    ): BadgerResult {
        val result = context.packageName
        val data = result.toBadgerData()
        return BadgerResult.Success(data)
    }

}
