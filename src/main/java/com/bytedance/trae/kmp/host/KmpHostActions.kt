/*
 * Forwards toast, clipboard, URL and HTML-export requests from shared code to one replaceable
 * handler.
 */
package com.bytedance.trae.kmp.host

/** Host actions for shared code; they do nothing until the host configures its handler. */
object KmpHostActions {
    /**
     * Starts as NoopKmpHostActionHandler, so calls made before configure go nowhere instead of
     * failing. Each configure call replaces the handler for all later calls.
     */
    private var handler: KmpHostActionHandler = NoopKmpHostActionHandler

    fun configure(handler: KmpHostActionHandler) {
        this.handler = handler
    }

    fun showToast(message: String, style: KmpToastStyle = KmpToastStyle.Default) =
        handler.showToast(message, style)

    fun showSuccessToast(message: String, style: KmpToastStyle = KmpToastStyle.Default) =
        handler.showSuccessToast(message, style)

    /**
     * toastId and replacingToastId are passed through unchanged. Matching a loading toast to its
     * later dismissal or replacement is left to the handler.
     */
    fun showLoadingToast(message: String, style: KmpToastStyle = KmpToastStyle.Default, toastId: String? = null) =
        handler.showLoadingToast(message, style, toastId)

    fun showErrorToast(message: String, style: KmpToastStyle = KmpToastStyle.Default, replacingToastId: String? = null) =
        handler.showErrorToast(message, style, replacingToastId)

    fun dismissToast(toastId: String?) = handler.dismissToast(toastId)

    fun copyToClipboard(text: String) = handler.copyToClipboard(text)

    fun openExternalUrl(url: String) = handler.openExternalUrl(url)

    fun exportHtmlArtifact(request: KmpHtmlArtifactExportRequest) = handler.exportHtmlArtifact(request)
}
