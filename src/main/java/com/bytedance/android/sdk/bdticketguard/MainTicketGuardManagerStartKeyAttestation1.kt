package com.bytedance.android.sdk.bdticketguard

/**
 * startKeyAttestation失败时的处理：通知callback并返回失败结果
 */
internal fun attestationFailHandler(callback: ((Result<Unit>, Int, Boolean) -> Unit)?): (String) -> Pair<Boolean, String> =
    { reason: String ->
        TGLog.i("MainTicketGuardManager", "startKeyAttestation fail, reason=$reason")
        callback?.let { it(Result.failure(IllegalStateException(reason)), 0, true) }
        Pair(false, reason)
    }
