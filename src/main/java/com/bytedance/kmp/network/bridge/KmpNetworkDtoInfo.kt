/*
 * Empty open class with no members, left for subclasses to extend.
 */
package com.bytedance.kmp.network.bridge

open class KmpNetworkDtoInfo{

}
