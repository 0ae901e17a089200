// Stand-in for the maker's JS-bridge method annotation: the name a bridge method class is registered under.
package com.bytedance.sdk.xbridge.annotations

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class XBridgeMethod(val name: String)
