/*
 * Turns share sheet effects into host actions: copying a link puts the URL on the clipboard and
 * shows a toast, and a failure shows an error toast.
 */
package com.bytedance.trae.kmp.artifacts.html

import androidx.compose.runtime.State
import com.bytedance.trae.kmp.host.KmpHostActions
import kotlinx.coroutines.flow.FlowCollector

/**
 * Messages are read through Compose State when each effect is emitted, so every toast uses the
 * latest text.
 */
internal class HtmlArtifactShareSheetEffectCollector(
    private val latestCopiedMessage: State<String>,
    private val latestDeviceOfflineMessage: State<String>,
    private val latestStopFailedMessage: State<String>,
    private val latestGenerateFailedMessage: State<String>
) : FlowCollector<HtmlArtifactShareSheetEffect> {
    override suspend fun emit(value: HtmlArtifactShareSheetEffect) {
        when (value) {
            is HtmlArtifactShareSheetEffect.CopyLink -> {
                KmpHostActions.copyToClipboard(value.url)
                KmpHostActions.showToast(latestCopiedMessage.value)
            }
            is HtmlArtifactShareSheetEffect.ShowFailure -> {
                KmpHostActions.showErrorToast(
                    when {
                        // Device offline takes precedence over the action; otherwise a failed stop
                        // gets its own message and a failed start gets the generate-failed one.
                        value.reason == HtmlArtifactShareFailureReason.DeviceOffline ->
                            latestDeviceOfflineMessage.value

                        value.action == HtmlArtifactShareFailureAction.StopSharing -> latestStopFailedMessage.value
                        else -> latestGenerateFailedMessage.value
                    }
                )
            }
        }
    }
}
