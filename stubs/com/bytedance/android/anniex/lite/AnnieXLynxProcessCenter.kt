// Stands in for the maker's web container kit: one Lynx model per bid and session.
package com.bytedance.android.anniex.lite

import android.net.Uri
import com.bytedance.android.anniex.lite.model.AnnieXLynxModel
import java.util.concurrent.ConcurrentHashMap

object AnnieXLynxProcessCenter {
    private val models = ConcurrentHashMap<String, AnnieXLynxModel>()

    fun getOrCreateLynxModel(bid: String, uri: Uri, sessionId: String): AnnieXLynxModel =
        models.getOrPut("$bid/$sessionId") { AnnieXLynxModel(bid, uri.toString()) }
}
