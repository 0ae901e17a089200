// Stands in for the maker's web container kit API: makes a Lynx engine for a model.
package com.bytedance.android.anniex.api

import android.content.Context
import com.bytedance.android.anniex.lite.model.AnnieXLynxEngine
import com.bytedance.android.anniex.lite.model.AnnieXLynxModel
import com.bytedance.ies.bullet.core.model.context.ContextProviderFactory

object AnnieXApi {
    fun createNewLynxEngine(context: Context, model: AnnieXLynxModel, providers: ContextProviderFactory?): AnnieXLynxEngine =
        AnnieXLynxEngine(context)
}
