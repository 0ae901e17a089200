/*
 * Shows the page named by the url extra in a WebView, with the title extra in the header, and
 * start builds that intent. A progress bar follows loading and disappears at 100. Back walks the
 * page history before it closes the activity.
 */
package com.bytedance.trae.home.privacy

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.TextView
import com.bytedance.trae.home.R

/** Shows one of the legal documents (terms, privacy policy) from its address. */
class PrivacyWebViewActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy_webview)
        requireViewById<TextView>(R.id.tv_title).text = intent.getStringExtra(EXTRA_TITLE)
        requireViewById<View>(R.id.btn_back).setOnClickListener { finish() }
        val progress = requireViewById<ProgressBar>(R.id.progress_loading)
        val webView = requireViewById<WebView>(R.id.webview)
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.webViewClient = WebViewClient()
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                progress.progress = newProgress
                // At 100 the bar is hidden, and any lower value, such as 40 on a later navigation,
                // shows it again.
                progress.visibility = if (newProgress >= 100) View.GONE else View.VISIBLE
            }
        }
        webView.loadUrl(intent.getStringExtra(EXTRA_URL).orEmpty())
    }

    override fun onBackPressed() {
        // The WebView is looked up again rather than kept in a field, and requireViewById throws
        // if the layout lacks it.
        val webView = requireViewById<WebView>(R.id.webview)
        if (webView.canGoBack()) webView.goBack() else super.onBackPressed()
    }

    companion object {
        const val EXTRA_TITLE = "title"
        const val EXTRA_URL = "url"

        fun start(context: Context, title: String, url: String) {
            context.startActivity(
                Intent(context, PrivacyWebViewActivity::class.java)
                    .putExtra(EXTRA_TITLE, title)
                    .putExtra(EXTRA_URL, url)
            )
        }
    }
}
