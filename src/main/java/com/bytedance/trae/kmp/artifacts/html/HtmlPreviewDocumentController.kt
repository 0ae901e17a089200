package com.bytedance.trae.kmp.artifacts.html

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.multiplatform.webview.web.WebViewNavigator

/**
 * Observable holder of the document's WebView navigator, latest URL and more-menu visibility,
 * used for in-document back handling and the overflow menu.
 */
internal class HtmlPreviewDocumentController {

    /** Latest cached WebView navigator used for in-document back navigation and reload. */
    private var navigator: WebViewNavigator? = null

    /** Most recent trimmed document URL used for browser and copy-link actions. */
    private var currentUrl: String? = null

    /** Compose state toggle controlling visibility of the document more menu. */
    var showMoreMenu by mutableStateOf(false)
        /**
         * Only the controller changes visibility, through openMoreMenu, dismissMoreMenu and
         * selectLinkMenuAction.
         */
        private set

    /**
     * Consumes one in-document back step before the surrounding sheet is dismissed.
     *
     * @return `true` when the document consumed the back action; otherwise the host may dismiss the
     * bottom sheet.
     */
    fun handleBack(): Boolean {
        // Gives false when no navigator is attached or there is no back history, so the host may
        // close the sheet.
        return navigator?.takeIf { it.canGoBack }?.let {
            it.navigateBack()
            true
        } ?: false
    }

    /** Reloads the currently shown page from the cached navigator. */
    fun reload() {
        // Does nothing when no navigator is attached.
        navigator?.reload()
    }

    /**
     * Caches the most recent page URL.
     *
     * @param url Latest page URL; null or blank values are ignored.
     */
    fun onCurrentUrlChanged(url: String?) {
        url?.trim()?.takeIf { it.isNotEmpty() }?.let { currentUrl = it }
    }

    /** Opens the document more menu only after a current URL is known. */
    fun openMoreMenu() {
        // Both menu actions need a URL, so the menu stays hidden until one is known.
        if (currentUrl != null) {
            showMoreMenu = true
        }
    }

    /** Closes the document more menu without taking any action. */
    fun dismissMoreMenu() {
        showMoreMenu = false
    }

    /**
     * Converts a menu selection into an effect for the surrounding container.
     *
     * @param action Menu action chosen in the document more menu.
     * @return Effect to execute or `null` when no current URL is known.
     */
    fun selectLinkMenuAction(action: HtmlLinkMenuAction): HtmlArtifactPreviewEffect? {
        // With no URL, the menu is left as it is and no effect is produced.
        val safeUrl = currentUrl ?: return null
        showMoreMenu = false
        return when (action) {
            HtmlLinkMenuAction.OpenInBrowser -> HtmlArtifactPreviewEffect.OpenExternalUrl(safeUrl)
            HtmlLinkMenuAction.CopyLink -> HtmlArtifactPreviewEffect.CopyLink(safeUrl)
        }
    }

    /** Attaches the active navigator. */
    internal fun attach(value: WebViewNavigator) {
        // Replaces any earlier navigator; the latest attach wins.
        navigator = value
    }

    /** Detaches the cached navigator only when it is the same instance currently stored here. */
    internal fun detach(value: WebViewNavigator) {
        // The identity check stops an older navigator's detach from clearing a newer one attached
        // after it.
        if (navigator === value) {
            navigator = null
        }
    }
}
