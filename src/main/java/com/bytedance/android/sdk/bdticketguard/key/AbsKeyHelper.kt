/*
 * String constants for this package: a tag, three stored-value key names about key generation, and
 * an internal store name.
 */
package com.bytedance.android.sdk.bdticketguard.key

private const val TAG = "AbsKeyHelper"

private const val SP_KEY_HAS_GEN_KEY = "has_gen_key"
private const val SP_KEY_ANDROID_SDK_VER_AT_KEYGEN = "keygen_android_sdk_ver"
private const val SP_KEY_MODEL_AT_KEYGEN = "keygen_model"
internal const val SP_NAME = "sp_TicketGuardHelper"
