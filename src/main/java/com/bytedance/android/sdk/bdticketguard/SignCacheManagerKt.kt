/*
 * Declares a file-private compile-time flag set to false.
 */
package com.bytedance.android.sdk.bdticketguard

private const val VERBOSE_LOGGING: Boolean = false
