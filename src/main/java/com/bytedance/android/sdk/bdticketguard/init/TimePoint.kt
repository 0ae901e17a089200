package com.bytedance.android.sdk.bdticketguard.init

/**
 * 时间点包装类
 */
@JvmInline
value class TimePoint(val value: Long) {

    /**
     * Zero and negative values count as unset; ZERO is the default for every field.
     */
    fun isValid(): Boolean = value > 0L

    /** Milliseconds from this point to [later], or -1 if either point is unset. */
    operator fun rangeTo(later: TimePoint): Long {
        // For example, 1000 to 1250 gives 250.
        return if (isValid() && later.isValid()) later.value - value else -1L
    }

    override fun toString(): String {
        return "TimePoint(value=$value)"
    }

    companion object {
        val ZERO: TimePoint = TimePoint(0L)

        fun now(): TimePoint = TimePoint(System.currentTimeMillis())

        fun from(value: Long): TimePoint = TimePoint(value)
    }
}
