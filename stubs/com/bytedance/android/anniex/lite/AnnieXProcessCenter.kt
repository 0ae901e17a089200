// Stands in for the maker's web container kit: per-session schema data and web models, and one preloaded web engine per bid.
package com.bytedance.android.anniex.lite

import android.content.Context
import android.net.Uri
import android.webkit.WebView
import com.bytedance.android.anniex.lite.container.AnnieXStickWebLifeCycleWrapper
import com.bytedance.android.anniex.web.model.AnnieXWebModel
import com.bytedance.ies.bullet.service.schema.SchemaModelUnion
import java.util.concurrent.ConcurrentHashMap

/** A web engine: a WebView made ahead of its page. */
class AnnieXWebEngineView(context: Context) {
    val webView: WebView? = WebView(context)

    fun loadUri(context: Context, wrapper: AnnieXStickWebLifeCycleWrapper, webModel: AnnieXWebModel) {
        webView?.loadUrl(wrapper.url)
    }
}

object AnnieXProcessCenter {
    private val schemaData = ConcurrentHashMap<String, SchemaModelUnion>()
    private val webModels = ConcurrentHashMap<String, AnnieXWebModel>()
    private val engines = ConcurrentHashMap<String, AnnieXWebEngineView>()

    fun getOrCreateSchemaData(bid: String, uri: Uri?, sessionId: String): SchemaModelUnion =
        schemaData.getOrPut("$bid/$sessionId") { SchemaModelUnion(uri) }

    fun getOrCreateWebModel(bid: String, uri: Uri, sessionId: String): AnnieXWebModel =
        webModels.getOrPut("$bid/$sessionId") { AnnieXWebModel(bid, uri.toString()) }

    fun getOrCreateEnginView(context: Context, bid: String): AnnieXWebEngineView =
        engines.getOrPut(bid) { AnnieXWebEngineView(context) }
}
