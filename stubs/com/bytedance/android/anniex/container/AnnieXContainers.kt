// Stands in for the maker's web container kit: the page, popup and view containers (a WebView loads the schema's page).
package com.bytedance.android.anniex.container

import android.content.Context
import android.webkit.WebView
import com.bytedance.android.anniex.base.builder.PageBuilder
import com.bytedance.android.anniex.base.builder.PopupBuilder
import com.bytedance.android.anniex.base.builder.ViewBuilder
import com.bytedance.android.anniex.base.container.IContainer
import com.bytedance.android.anniex.base.container.IPageContainer
import com.bytedance.android.anniex.base.container.IPopupContainer

open class AnnieXWebContainer(override val systemContext: Context?, private var schema: String) : IContainer {
    private var webView: WebView? = null

    override fun bind(webView: WebView) {
        this.webView = webView
        webView.loadUrl(IContainer.urlOf(schema))
    }

    override fun loadSchema(schema: String) {
        this.schema = schema
        webView?.loadUrl(IContainer.urlOf(schema))
    }

    override fun release() {
        webView?.destroy()
        webView = null
    }
}

open class AnnieXPageContainer(builder: PageBuilder) : AnnieXWebContainer(builder.context, builder.schema), IPageContainer

open class AnnieXPopupContainer(builder: PopupBuilder) : AnnieXWebContainer(builder.fragmentActivity, builder.schema), IPopupContainer

class AnnieXViewContainer(builder: ViewBuilder) : AnnieXWebContainer(builder.context, builder.schema) {
    override val systemContext: Context = builder.context
}
