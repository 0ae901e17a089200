/*
 * Adds a response type and a save flag to the provider request content and response headers held
 * by ResponseParam.
 */
package com.bytedance.android.sdk.bdticketguard

import android.util.Pair

class HandleProviderResponseParam(
    val type: String,
    val needSave: Boolean,
    providerRequestContent: ProviderRequestContent,
    responseHeaders: List<Pair<String, String>>
) : ResponseParam<ProviderRequestContent>(providerRequestContent, responseHeaders)
