/*
 * Works out the encryption init outcome for a scene. It returns SUCCESS at once when encryption is
 * already available. Otherwise it derives the outcome from the given state and the REE result,
 * writing each step into the shared result reference.
 */
package com.bytedance.android.sdk.bdticketguard

import com.bytedance.android.sdk.bdticketguard.init.InitTaskState
import kotlin.jvm.internal.Ref

internal suspend fun loadEncryptionState(
    manager: MainTicketGuardManager,
    state: InitTaskState.InitialTaskState,
    reeResult: InitTaskState,
    scene: String,
    result: Ref.ObjectRef<InitTaskState>
): InitTaskState.ResultTaskState = if (!manager.reeKeyHelper.isEncryptionAvailable()) {
    result.element = state
    if (reeResult == InitTaskState.SUCCESS) {
        if (result.element is InitTaskState.NOT_STARTED) {
            // Only an unstarted state calls tryInitEncryption; a FAILED state goes straight to the
            // certificate step.
            result.element = InitTaskState.of(manager.reeKeyHelper.tryInitEncryption())
        }
        if (result.element is InitTaskState.FAILED) {
            // This scene fails without requesting a certificate.
            if (scene == "ticket_network") {
                result.element = InitTaskState.FAILED
            } else {
                manager.requestCertSuspend(scene)
                // 请求证书后重新检查加密是否可用
                result.element = if (manager.reeKeyHelper.isEncryptionAvailable()) {
                    InitTaskState.SUCCESS
                } else {
                    InitTaskState.FAILED
                }
            }
        }
        // Any state left here that is not a final result is returned as FAILED.
        result.element as? InitTaskState.ResultTaskState ?: InitTaskState.FAILED
    } else {
        result.element = InitTaskState.FAILED
        InitTaskState.FAILED
    }
} else {
    // The result reference is not written on this path.
    InitTaskState.SUCCESS
}
