package com.bytedance.badger.metrics

/**
 * The trace level a vendor id request carries in its "traceInfo" object.
 */
class TraceInfo(val level: String)
