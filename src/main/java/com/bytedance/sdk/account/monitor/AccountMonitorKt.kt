/*
 * Returns the creator's JSONObject, or an empty one when creator or its result is null.
 */
@file:JvmName("AccountMonitorKt")

package com.bytedance.sdk.account.monitor

import org.json.JSONObject

internal fun getOrCreate(creator: (() -> JSONObject?)?) = creator?.invoke() ?: JSONObject()
