/*
 * On Android no custom WebView factory is supplied, so the function always returns null.
 */
package com.bytedance.trae.kmp.artifacts.html

import android.webkit.WebView
import com.multiplatform.webview.web.WebViewFactoryParam

internal fun directHtmlWebViewFactory(): ((WebViewFactoryParam) -> WebView)? = null
