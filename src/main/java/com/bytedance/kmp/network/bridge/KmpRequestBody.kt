/*
 * Untyped payload, possibly null, tagged with a KmpRequestBodyType naming its form.
 */
package com.bytedance.kmp.network.bridge

data class KmpRequestBody(
    val bodyType: KmpRequestBodyType,
    val body: Any?
) {

}
