/*
 * Opens the URL from EXTRA_URL in a WebView and watches its navigation for the redirect URI. The
 * code in that redirect is handed to TraeAuthManager, which turns it into the app session. On
 * success LOGGED_IN is broadcast with LoginPlatform.BYTECLOUD and the screen closes with
 * RESULT_OK. A failure or device limit shows a toast and closes without a result, as do a redirect
 * with no code and the back button.
 */
package com.bytedance.trae.login.bytecloud

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import com.bytedance.trae.login.R
import com.bytedance.trae.login.api.AccountStatus
import com.bytedance.trae.login.api.LoginPlatform
import com.bytedance.trae.login.flow.LoginMethod
import com.bytedance.trae.login.flow.MainlandLoginEventContextResolver
import com.bytedance.trae.login.service.AccountHelper
import com.bytedance.trae.login.traeauth.TraeAuthManager

/**
 * The intranet single sign-on page. When the page sends the browser back to the app with its
 * code, the code becomes the app session; the screen then closes with RESULT_OK.
 */
class BytecloudSsoActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.trae_activity_enterprise_sso_webview)
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        val webView = findViewById<WebView>(R.id.webview)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                val url = request.url
                // Returning false lets the WebView load every other URL itself. The redirect
                // returns true, so the app scheme is never loaded as a page.
                if (!url.toString().startsWith(BytecloudAuthManager.REDIRECT_URI)) return false
                onSsoRedirect(url)
                return true
            }
        }
        // A missing extra loads an empty URL.
        webView.loadUrl(intent.getStringExtra(EXTRA_URL).orEmpty())
    }

    private fun onSsoRedirect(url: Uri) {
        val code = url.getQueryParameter("code")
        // A redirect without a code closes the screen with no result set.
        if (code.isNullOrEmpty()) {
            finish()
            return
        }
        TraeAuthManager.onBytecloudSsoSuccess(
            code = code,
            callback = object : TraeAuthManager.TraeAuthCallback {
                override fun onSuccess() {
                    AccountHelper.loginStatusChanged(AccountStatus.LOGGED_IN, "", LoginPlatform.BYTECLOUD)
                    // The thread of the exchange callback is not assumed, so setting the result
                    // and finishing run on the UI thread.
                    runOnUiThread {
                        setResult(RESULT_OK)
                        finish()
                    }
                }

                override fun onFailure(errorCode: String?, errorMsg: String?) {
                    runOnUiThread {
                        Toast.makeText(this@BytecloudSsoActivity, errorMsg ?: getString(R.string.trae_mainland_login_failed), Toast.LENGTH_SHORT).show()
                        finish()
                    }
                }

                // A device limit is shown as a failure with the device-limit text; the token is
                // not used.
                override fun deviceOverLimit(token: String?) = onFailure(null, getString(R.string.trae_douyin_bind_device_limit))
            },
            eventContext = MainlandLoginEventContextResolver.from(LoginMethod.BYTECLOUD),
        )
    }

    companion object {
        const val EXTRA_URL = "url"
    }
}
