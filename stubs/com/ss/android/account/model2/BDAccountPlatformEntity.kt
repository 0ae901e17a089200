// Stand-in for the account SDK's platform-entity helper: a session id shown in logs only in masked form.
package com.ss.android.account.model2

import com.bytedance.sdk.account.utils.toMaskedString

object BDAccountPlatformEntity {
    @JvmStatic
    fun getMixValue(value: String?): String = value.toMaskedString()
}
