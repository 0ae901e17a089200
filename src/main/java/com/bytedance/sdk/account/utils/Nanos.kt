/*
 * Wraps a nanosecond count as a value class, mirroring Millis. Operators taking Millis first
 * convert that operand to nanoseconds and then work on raw Long values.
 */
package com.bytedance.sdk.account.utils

/**
 * 纳秒
 */
@JvmInline
value class Nanos(val value: Long) {
    override fun toString() = "${value.formatWithCommas()} ns"

    /**
     * Integer division truncates toward zero, so Nanos(2_500_000) becomes Millis(2).
     */
    fun toMs() = Millis(value / 1_000_000L)

    inline operator fun plus(other: Nanos) = Nanos(value + other.value)
    inline operator fun plus(other: Millis) = Nanos(value + other.toNs().value)
    inline operator fun minus(other: Nanos) = Nanos(value - other.value)
    inline operator fun minus(other: Millis) = Nanos(value - other.toNs().value)
    inline operator fun times(other: Int) = Nanos(value * other)
    inline operator fun times(other: Double) = Nanos((value * other).toLong())
    inline operator fun div(other: Int) = Nanos(value / other)
    inline operator fun div(other: Double) = Nanos((value / other).toLong())
    inline operator fun unaryMinus() = Nanos(-value)
    inline operator fun unaryPlus() = this
    inline operator fun compareTo(other: Millis) = value.compareTo(other.toNs().value)
    /**
     * This returns -1 ns unless both values are positive and other is at or after this. For
     * example, Nanos(10) till Nanos(25) gives 15 ns.
     */
    infix fun till(other: Nanos) = if (other.isValid() && isValid() && other >= this) {
        other - this
    } else {
        (-1).ns
    }

    inline operator fun compareTo(other: Nanos) = value.compareTo(other.value)

    inline fun isValid() = value > 0
}
