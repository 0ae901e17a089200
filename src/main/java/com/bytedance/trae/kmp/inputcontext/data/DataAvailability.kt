package com.bytedance.trae.kmp.inputcontext.data

/** Readable input context data source availability. */
data class DataAvailability(
    val status: DataAvailabilityStatus,
    val reason: DataUnavailableReason? = null,
) {
    /**
     * A mismatched status and reason makes construction throw IllegalArgumentException.
     */
    init {
        // An unavailable status needs a reason; an available one must not carry one.
        require(status == DataAvailabilityStatus.AVAILABLE || reason != null)
        require(status == DataAvailabilityStatus.UNAVAILABLE || reason == null)
    }

    /**
     * These factories always produce a pair that passes both checks, so prefer them over calling
     * the constructor directly.
     */
    companion object {
        /** Creates an available state. */
        fun available(): DataAvailability =
            DataAvailability(status = DataAvailabilityStatus.AVAILABLE)

        /** Creates an unavailable state and its single reason. */
        fun unavailable(reason: DataUnavailableReason): DataAvailability =
            DataAvailability(
                status = DataAvailabilityStatus.UNAVAILABLE,
                reason = reason,
            )
    }
}
