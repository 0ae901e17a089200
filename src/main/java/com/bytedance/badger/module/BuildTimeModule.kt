/*
 * Reports the device's build time, Build.TIME in milliseconds since the epoch, as an unsigned
 * 64-bit value, and has no failure path of its own.
 */
package com.bytedance.badger.module

import android.content.Context
import android.os.Build
import com.bytedance.badger.data.BadgerResult
import com.bytedance.badger.data.DataULong
import com.bytedance.badger.module.BadgerModuleBase.BadgerRequestData

/**
 * 获取构建时间 for Badger
 *
 */
internal class BuildTimeModule : FeatureGatedModule() {

    override fun getInfo(context: Context, config: String, requestData: BadgerRequestData): BadgerResult {
        return BadgerResult.Success(DataULong(Build.TIME.toULong()))
    }
}
