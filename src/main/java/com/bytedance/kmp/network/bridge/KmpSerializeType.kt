/*
 * Serialization formats, each paired with a lowercase name string.
 */
package com.bytedance.kmp.network.bridge

enum class KmpSerializeType(val typeName: String) {
    JSON("json"), PB("pb"), FORM("form")
}
