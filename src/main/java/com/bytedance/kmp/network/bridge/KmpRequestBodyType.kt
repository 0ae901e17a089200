/*
 * Body kinds for KmpRequestBody, each paired with a lowercase string name.
 */
package com.bytedance.kmp.network.bridge

enum class KmpRequestBodyType(val type: String) {
    BODY_STRING("string"), BODY_STRING_MAP("string_map"), //k-v map
    BODY_OBJECT("object")
}
