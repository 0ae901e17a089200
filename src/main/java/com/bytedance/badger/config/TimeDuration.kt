package com.bytedance.badger.config

/** The duration a time property yields: a count and its unit. */
typealias TimeDuration = SimpleDuration
