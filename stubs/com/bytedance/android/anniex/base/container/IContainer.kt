// Stands in for the maker's web container kit: a container hosts one page (a schema naming its url) in a WebView.
package com.bytedance.android.anniex.base.container

import android.content.Context
import android.net.Uri
import android.webkit.WebView

interface IContainer {
    val systemContext: Context?

    /** Shows the container's page in [webView]. */
    fun bind(webView: WebView)

    /** Loads [schema] in place of the page shown. */
    fun loadSchema(schema: String)

    fun release()

    companion object {
        /** The page a schema names: its `url` query item, or the schema itself when it is the address. */
        fun urlOf(schema: String): String = Uri.parse(schema).let { if (it.isHierarchical) it.getQueryParameter("url") else null } ?: schema
    }
}

interface IPageContainer : IContainer

interface IPopupContainer : IContainer
