package com.bytedance.badger.metrics

/**
 * Trace context sent with a vendor id request; level is the trace level it names.
 */
class TraceInfo(val level: String)
