/*
 * Failure type that putTeeKeyLoadData reports with a "Condition not met" prefix.
 */
package com.bytedance.android.sdk.bdticketguard.data

internal class RecoverConditionNotMetException(message: String) : IllegalStateException(message)
