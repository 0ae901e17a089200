// Stand-in for the maker's JS-bridge SDK (com.bytedance.sdk.xbridge.cn): the engine a bridge call came from.
package com.bytedance.sdk.xbridge.cn

enum class PlatformType { WEB, LYNX }
