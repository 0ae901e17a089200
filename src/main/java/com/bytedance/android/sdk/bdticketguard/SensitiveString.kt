/*
 * Wraps a secret string as an inline CharSequence. Length, indexing and emptiness read the raw
 * value, while toString shows only the masked form, and Gson writes the raw value through the
 * annotated adapter.
 */
package com.bytedance.android.sdk.bdticketguard

import com.google.gson.annotations.JsonAdapter

@JvmInline
@JsonAdapter(SensitiveStringTypeAdapter::class)
value class SensitiveString(val value: String) : CharSequence {

    companion object {
        val EMPTY = SensitiveString("")
    }

    override val length: Int
        get() = value.length

    override fun get(index: Int): Char {
        return value[index]
    }

    /**
     * Slices are wrapped again, so printing a substring still shows only the masked form.
     */
    override fun subSequence(startIndex: Int, endIndex: Int): CharSequence =
        SensitiveString(value.subSequence(startIndex = startIndex, endIndex = endIndex).toString())

    // Never exposes the raw value, only its masked form
    override fun toString(): String {
        return value.mask()
    }

    fun isEmpty(): Boolean = value.isEmpty()

    fun isBlank(): Boolean = value.isBlank()
}
