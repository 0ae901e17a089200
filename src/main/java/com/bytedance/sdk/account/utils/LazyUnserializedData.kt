/*
 * Holds a value and serializes it at most once, on the first read of serialized. isValid is true
 * when data is non-null, and toString prints "null" otherwise.
 */
package com.bytedance.sdk.account.utils

internal open class LazyUnserializedData<T>(
    override val data: T,
    private val serializer: ((T) -> String)
) : LazySerializable<T> {
    override val serialized: String by lazy { serializer(data) }

    override val isValid: Boolean
        get() = data != null

    override fun toString(): String {
        return data?.toString() ?: "null"
    }
}
