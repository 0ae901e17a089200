/*
 * Wraps a millisecond count as a value class whose operators also accept Nanos. Mixed-unit
 * operations convert the other operand through Nanos.toMs or toNs. The till method yields -1 ms
 * when the interval between two values cannot be measured.
 */
package com.bytedance.sdk.account.utils

/**
 * 毫秒
 */
@JvmInline
value class Millis(val value: Long) {
    override fun toString(): String {
        // Values of 10^12 or more print as a bare number with no commas and no unit. For example,
        // 1500 prints "1,500 ms".
        if (value >= 1_000_000_000_000) {
            return value.toString()
        }
        return "${value.formatWithCommas()} ms"
    }

    /**
     * The Long multiplication wraps if the value is beyond Long.MAX_VALUE / 1_000_000.
     */
    fun toNs() = Nanos(value * 1_000_000L)

    inline operator fun plus(other: Millis) = Millis(value + other.value)
    /**
     * toMs truncates, so adding Nanos(1_999_999) adds only 1 ms.
     */
    inline operator fun plus(other: Nanos) = Millis(value + other.toMs().value)
    inline operator fun minus(other: Millis) = Millis(value - other.value)
    inline operator fun minus(other: Nanos) = Millis(value - other.toMs().value)
    inline operator fun times(other: Int) = Millis(value * other)
    inline operator fun times(other: Double) = Millis((value * other).toLong())
    inline operator fun div(other: Int) = Millis(value / other)
    inline operator fun div(other: Double) = Millis((value / other).toLong())
    inline operator fun unaryMinus() = Millis(-value)
    inline operator fun unaryPlus() = this
    inline operator fun compareTo(other: Nanos) = toNs().value.compareTo(other.value)

    /**
     * Both values must be positive, and other must not be earlier than this. For example,
     * Millis(3) till Millis(8) gives 5 ms, while Millis(8) till Millis(3) gives -1 ms.
     */
    infix fun till(other: Millis) = if (other.isValid() && isValid() && other >= this) {
        other - this
    } else {
        (-1).ms
    }

    inline operator fun compareTo(other: Millis) = value.compareTo(other.value)

    inline fun isValid() = value > 0
}
