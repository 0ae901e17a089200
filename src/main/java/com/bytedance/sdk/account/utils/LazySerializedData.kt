/*
 * Keeps the raw string and deserializes it at most once, on the first read of data. The result may
 * still be null. isValid checks only that the string is non-empty.
 */
package com.bytedance.sdk.account.utils

internal open class LazySerializedData<T>(
    private val rawData: String,
    private val deserializer: ((String) -> T?)
) : LazySerializable<T> {
    override val data by lazy { deserializer(rawData) }

    override val serialized: String
        get() = rawData

    override val isValid: Boolean
        get() = rawData.isNotEmpty()

    override fun toString(): String {
        return rawData
    }
}
