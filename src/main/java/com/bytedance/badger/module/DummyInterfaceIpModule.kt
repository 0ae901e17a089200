/*
 * Looks up an IPv6 address on the dummy0 network interface and returns it uppercased, without its
 * scope suffix. It walks the interface list, skips addresses without a colon, and returns on the
 * first IPv6 address of dummy0. Separate failure codes mark a null interface list, an exception
 * and no match.
 */
package com.bytedance.badger.module

import android.content.Context
import com.bytedance.badger.data.BadgerResult
import com.bytedance.badger.data.DataString
import com.bytedance.badger.module.BadgerModuleBase.BadgerRequestData
import java.net.NetworkInterface

/**
 * 获取dummy0网卡信息
 */
internal class DummyInterfaceIpModule : FeatureGatedModule() {

    override fun getInfo(context: Context, config: String, requestData: BadgerRequestData): BadgerResult {

        return findDummy0Address()
    }

    private fun findDummy0Address(): BadgerResult {
        try {
            // The enumeration is requested twice, and this first call only guards against null.
            NetworkInterface.getNetworkInterfaces() ?: return BadgerResult.Failure(
                -1000, "net interface null")
            NetworkInterface.getNetworkInterfaces().toList().forEach { ni ->
                val interfaceName = ni.name
                if ((interfaceName == "dummy0" || interfaceName == "wlan0")) {
                    ni.inetAddresses.toList().forEach {
                        val address = it.hostAddress
                        if (!address.isNullOrEmpty()) {
                            // The part after % is the scope id, so "fe80::1%dummy0" becomes
                            // "FE80::1".
                            val index = address.indexOf('%')
                            // No colon means an IPv4 address, and return@forEach skips only this
                            // address, not the interface.
                            if (address.indexOf(':') < 0) {
                                return@forEach
                            }
                            if (interfaceName == "dummy0") {
                                val dummyIpv6Address = if (index < 0) {
                                    address.uppercase()
                                } else {
                                    address.substring(0, index).uppercase()
                                }
                                if (dummyIpv6Address.isEmpty()) {
                                    return BadgerResult.Failure(-1001, "no dummy0")
                                } else {
                                    return BadgerResult.Success(DataString(dummyIpv6Address))
                                }
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            return BadgerResult.Failure(-1002, "error:$e")
        }
        // Reached when no interface is named dummy0 or it carries no IPv6 address.
        return BadgerResult.Failure(-1003, "no result")
    }
}
