package com.bytedance.badger.module

import android.content.Context
import com.bm.badgervi.toJsonString
import com.bytedance.badger.BadgerCore
import com.bytedance.badger.data.BadgerResult
import com.bytedance.badger.data.toBadgerData
import com.bytedance.badger.module.BadgerModuleBase.BadgerRequestData

internal class PublicIpModule : FeatureGatedModule() {

    override fun getInfo(context: Context, config: String, requestData: BadgerRequestData): BadgerResult {
        val publicIpAddressInfo = BadgerCore.instance.publicIpAddressInfo
        // Key 1 holds the IPv4 and key 2 the IPv6 addresses, each joined with ';'; an empty list
        // gives an empty string.
        val data = toJsonString(
                "1" to publicIpAddressInfo.ipv4AddressList.joinToString(";"),
                "2" to publicIpAddressInfo.ipv6AddressList.joinToString(";")
        ).toBadgerData()

        return BadgerResult.Success(data)
    }
}
