/*
 * Shows one web page in a plain activity. onCreate reads the title and the address from the
 * launching intent's extras and loads the page in a WebView. The companion's start functions build
 * those intents. The longer start overload also puts share extras for the page (icon, base
 * address, content) on the intent. Both builders add FLAG_ACTIVITY_NEW_TASK when the caller is not
 * an activity.
 */
package com.bytedance.trae.conversation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.bytedance.trae.home.R

/** A web page the app opens in its own browser screen: the page under its title, with back. */
class ShareWebViewActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must contain tv_title, btn_back and webview; requireViewById throws if any of
        // them is missing.
        setContentView(R.layout.activity_privacy_webview)
        // A missing title extra leaves the title empty.
        requireViewById<TextView>(R.id.tv_title).text = intent.getStringExtra(EXTRA_TITLE)
        requireViewById<android.view.View>(R.id.btn_back).setOnClickListener { finish() }
        requireViewById<WebView>(R.id.webview).apply {
            // A default WebViewClient keeps link navigation inside this WebView instead of handing
            // it to another app.
            webViewClient = WebViewClient()
            // A missing url extra loads an empty address instead of passing null.
            loadUrl(intent.getStringExtra(EXTRA_URL).orEmpty())
        }
    }

    /**
     * These extra keys are shared by the start functions and onCreate.
     */
    companion object {
        const val EXTRA_URL = "url"
        const val EXTRA_TITLE = "title"
        const val EXTRA_ICON_URL = "icon_url"
        const val EXTRA_SHARE_BASE_URL = "share_base_url"
        const val EXTRA_SHARE_CONTENT = "share_content"

        /** Opens [url] in the browser screen, titled by nothing but the page. */
        fun start(context: Context, url: String) = startWithBrowser(context, url, "")

        /**
         * Opens an activity page [url]; the page's share (its icon, the base address and content
         * it shares) travels with it.
         */
        fun start(context: Context, url: String, iconUrl: String, shareBaseUrl: String?, shareContent: String?) {
            // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK; when
            // the caller is an activity, no flag is added.
            context.startActivity(
                Intent(context, ShareWebViewActivity::class.java)
                    .putExtra(EXTRA_URL, url)
                    .putExtra(EXTRA_ICON_URL, iconUrl)
                    .putExtra(EXTRA_SHARE_BASE_URL, shareBaseUrl)
                    .putExtra(EXTRA_SHARE_CONTENT, shareContent)
                    .addFlags(if (context is Activity) 0 else Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }

        /** Opens [url] in the browser screen under [title]. */
        fun startWithBrowser(context: Context, url: String, title: String) {
            // Sets the title extra that onCreate shows; an empty title gives an untitled screen.
            context.startActivity(
                Intent(context, ShareWebViewActivity::class.java)
                    .putExtra(EXTRA_URL, url)
                    .putExtra(EXTRA_TITLE, title)
                    .addFlags(if (context is Activity) 0 else Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
    }
}
