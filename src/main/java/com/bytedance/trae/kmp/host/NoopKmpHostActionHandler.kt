/*
 * Implements the host action handler with overrides that all return Unit, so clipboard, sharing,
 * URL, export, toast and logout requests are dropped without effect.
 */
package com.bytedance.trae.kmp.host

internal object NoopKmpHostActionHandler : KmpHostActionHandler {
    override fun copyToClipboard(text: String) = Unit
    override fun shareText(text: String) = Unit
    override fun openExternalUrl(url: String) = Unit
    override fun exportFile(request: KmpFileExportRequest) = Unit
    override fun exportHtmlArtifact(request: KmpHtmlArtifactExportRequest) = Unit
    override fun showToast(message: String, style: KmpToastStyle) = Unit
    override fun showSuccessToast(message: String, style: KmpToastStyle) = Unit
    /**
     * Toast ids are accepted but ignored here, so a later dismissToast or replacingToastId has no
     * toast to act on.
     */
    override fun showErrorToast(message: String, style: KmpToastStyle, replacingToastId: String?) = Unit
    override fun showLoadingToast(message: String, style: KmpToastStyle, toastId: String?) = Unit
    override fun dismissToast(toastId: String?) = Unit
    override fun forceLogout(reason: String) = Unit
}
