package com.bytedance.trae.kmp.inputcontext.data

/** Whether readable context sources are available. */
enum class DataAvailabilityStatus { AVAILABLE, UNAVAILABLE }
