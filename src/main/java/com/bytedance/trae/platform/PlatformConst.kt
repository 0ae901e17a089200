/*
 * Declares a prefix and a suffix as compile-time string constants.
 */
package com.bytedance.trae.platform

const val AWEME_PREFIX = "kMessagingVideoSummaryContext-"

const val AWEME_SUFFIX = "-aweme"
