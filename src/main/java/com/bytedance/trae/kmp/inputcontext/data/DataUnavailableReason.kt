package com.bytedance.trae.kmp.inputcontext.data

/** Reason why readable data is unavailable. */
enum class DataUnavailableReason {
    NOT_INSTALLED,
    HIDDEN,
    RUNTIME_UNSUPPORTED,
    DEVICE_UNAVAILABLE,
    NOT_READY,
    /**
     * Returned for bad caller input, such as blank ids or a non-positive page size.
     */
    INVALID_REQUEST,
}
