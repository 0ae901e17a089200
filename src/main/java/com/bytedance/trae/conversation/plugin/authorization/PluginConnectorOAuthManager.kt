/*
 * Runs one connector authorization at a time through the shared job and dialog fields, and every
 * start first cancels the one before. The provider-based start gets an authorize URL from the
 * server, shows it in a full-screen web view dialog and polls until a final status or the poll
 * limit, then closes the dialog, clears both fields and reports. The URL-based start only shows
 * the page and reports when the dialog goes away.
 */
package com.bytedance.trae.conversation.plugin.authorization

import android.app.Dialog
import android.content.Context
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.bytedance.trae.network.HostResolver
import com.bytedance.trae.network.HostType
import com.bytedance.trae.network.TraeHttpConnection
import com.bytedance.trae.utils.logger.FLogger
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Connects a connector provider (Lark / Feishu) through the provider's web sign-in: asks the server
 * to start the OAuth flow, shows the authorize page in a web view and polls the server until the
 * grant lands. [startWebViewAuth]'s callback gets "success", or the failure status.
 */
object PluginConnectorOAuthManager {
    private const val TAG = "PluginConnectorOAuth"
    /**
     * 150 polls 2 s apart wait about five minutes, plus request time, before giving "timeout".
     */
    private const val POLL_INTERVAL_MS = 2_000L
    private const val MAX_POLLS = 150

    private var authJob: Job? = null
    private var authDialog: Dialog? = null

    fun startWebViewAuth(activity: FragmentActivity, provider: String, onResult: (String) -> Unit) {
        cancelWebViewAuth()
        authJob = activity.lifecycleScope.launch {
            val status = runCatching {
                val api = TraeHttpConnection.createService(
                    "connector_oauth",
                    IConnectorOAuthApi::class.java,
                    baseUrl = HostResolver.getBaseUrl(HostType.CONNECTOR_API),
                )
                val authorizeUrl = api.startOAuth(ConnectorOAuthStartRequest(provider)).authorizeUrl
                    ?.takeIf { it.isNotBlank() } ?: return@runCatching "failed"
                showAuthorizePage(activity, authorizeUrl)
                repeat(MAX_POLLS) {
                    delay(POLL_INTERVAL_MS)
                    val polled = api.pollAuth(ConnectorOAuthPollRequest(provider)).status
                    // A null or "pending" status keeps polling; any other status ends the flow and
                    // becomes the result.
                    if (polled != null && polled != "pending") return@runCatching polled
                }
                "timeout"
            }.getOrElse { error ->
                // A cancelled flow ends without a result.
                if (error is CancellationException) {
                    // Only the current job clears the shared fields: after a newer start, clearing
                    // again would close the newer flow's dialog, and after a back press they are
                    // already clear; when the activity's scope was cancelled, this is what closes
                    // the dialog.
                    if (authJob === coroutineContext[Job]) cancelWebViewAuth()
                    // Rethrowing keeps the coroutine cancelled and skips onResult.
                    throw error
                }
                FLogger.w(TAG, "connector auth failed: provider=$provider", error)
                "failed"
            }
            // Cleared before onResult so the callback can start another flow right away.
            authDialog?.dismiss()
            authDialog = null
            authJob = null
            onResult(status)
        }
    }

    /**
     * A picker that already holds the provider's authorize URL ([scene] says which) shows it; the
     * user closing the page ends the flow with "success", and the picker then asks its source again,
     * which shows the authorization prompt anew if the grant did not land.
     */
    fun startWebViewAuth(context: Context, authUrl: String, scene: ConnectorOAuthScene, onResult: (String) -> Unit) {
        cancelWebViewAuth()
        FLogger.i(TAG, "connector auth page: scene=$scene")
        // The context must be a FragmentActivity; the cast throws otherwise.
        showAuthorizePage(context as FragmentActivity, authUrl)
        // Fires on every dismissal, including back and cancelWebViewAuth, so each one reports
        // "success"; the caller checks the grant itself.
        authDialog?.setOnDismissListener {
            authDialog = null
            onResult("success")
        }
    }

    /** Closing the page before the grant ends the flow as cancelled. */
    private fun showAuthorizePage(activity: FragmentActivity, url: String) {
        val webView = WebView(activity)
        webView.settings.javaScriptEnabled = true
        // A plain WebViewClient keeps the provider's redirects inside this web view instead of
        // opening a browser.
        webView.webViewClient = WebViewClient()
        webView.loadUrl(url)
        authDialog = Dialog(activity, android.R.style.Theme_Material_Light_NoActionBar).apply {
            setContentView(webView)
            // Back cancels the dialog; cancelWebViewAuth then stops any polling job, which ends
            // without a result.
            setOnCancelListener { cancelWebViewAuth() }
            show()
        }
    }

    fun cancelWebViewAuth() {
        authJob?.cancel()
        authJob = null
        authDialog?.dismiss()
        authDialog = null
    }
}
