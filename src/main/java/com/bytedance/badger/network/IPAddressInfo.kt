/*
 * Holds IPv4 and IPv6 address strings in two separate lists, both empty by default.
 */
package com.bytedance.badger.network

data class IPAddressInfo(
  val ipv4AddressList: List<String> = emptyList(),
  val ipv6AddressList: List<String> = emptyList()
)
