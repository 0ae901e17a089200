/*
 * Lists the host callbacks for toasts, clipboard, sharing, opening URLs, forced logout and file
 * exports. Implementers must supply the plain and success toasts, clipboard, share, URL opening
 * and both exports; the other methods have defaults.
 */
package com.bytedance.trae.kmp.host

interface KmpHostActionHandler {
    fun showToast(
        message: String,
        style: KmpToastStyle,
    )

    fun showSuccessToast(
        message: String,
        style: KmpToastStyle,
    )

    // By default, loading and error toasts fall back to a plain toast.
    fun showLoadingToast(
        message: String,
        style: KmpToastStyle,
        toastId: String?,
    ) {
        showToast(message, style)
    }

    fun showErrorToast(
        message: String,
        style: KmpToastStyle,
        replacingToastId: String?,
    ) {
        showToast(message, style)
    }

    /**
     * These defaults do nothing, and the default loading and error toasts ignore their toast IDs,
     * so those IDs only matter to an implementer that overrides all three.
     */
    fun dismissToast(toastId: String?) {}

    fun forceLogout(reason: String) {}

    fun copyToClipboard(text: String)

    fun shareText(text: String)

    fun openExternalUrl(url: String)

    fun exportHtmlArtifact(request: KmpHtmlArtifactExportRequest)

    fun exportFile(request: KmpFileExportRequest)
}
