/*
 * Integer codes for the token init decision; 0 is the default and 1 through 5 are pre-init
 * variants.
 */
package com.bytedance.sdk.account.settings

object AccountSettingsConstants {
    const val TOKEN_INIT_DECISION_DEFAULT = 0
    const val TOKEN_INIT_DECISION_PRE_INIT_V1 = 1
    const val TOKEN_INIT_DECISION_PRE_INIT_V2 = 2
    const val TOKEN_INIT_DECISION_PRE_INIT_V3 = 3

    const val TOKEN_INIT_DECISION_PRE_INIT_V4 = 4

    const val TOKEN_INIT_DECISION_PRE_INIT_V5 = 5
}
