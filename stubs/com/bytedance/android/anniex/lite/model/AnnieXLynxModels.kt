// Stands in for the maker's web container kit: a Lynx page to load (its template url and globals), its engine and the Lynx preload state.
package com.bytedance.android.anniex.lite.model

import android.content.Context
import com.bytedance.android.anniex.lite.flow.base.model.AnnieXModel
import com.bytedance.ies.bullet.core.model.context.ContextProviderFactory
import com.bytedance.ies.bullet.service.schema.SchemaModelUnion
import com.zenlafen.tasm.TemplateBundle
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow

class LynxGlobalProps {
    val data: MutableMap<String, Any?> = java.util.Collections.synchronizedMap(mutableMapOf())

    fun updateData(values: Map<String, Any?>) {
        data.putAll(values)
    }
}

class AnnieXLynxModel(val bid: String, val url: String) {
    val globalProps: LynxGlobalProps? = LynxGlobalProps()
}

/** A Lynx engine made ahead of its page; it keeps the page it was loaded with. */
class AnnieXLynxEngine(val context: Context) {
    @Volatile var loadedModel: AnnieXLynxModel? = null
    @Volatile var templateBundle: TemplateBundle? = null

    fun load(model: AnnieXLynxModel, providers: ContextProviderFactory) {
        templateBundle = providers.provideInstance(TemplateBundle::class.java)
        loadedModel = model
    }
}

class AnnieXLynxPreloadStateModel : AnnieXModel() {
    val schemaModelUnion = MutableStateFlow<SchemaModelUnion?>(null)
    val lynxModel = MutableStateFlow<AnnieXLynxModel?>(null)
    val lynxEngine = MutableStateFlow<AnnieXLynxEngine?>(null)
    /** Page parameters sent while the page is cached; each updates its globals. */
    val cacheParam = MutableSharedFlow<Map<String, Any?>>(replay = 1)

    fun postValue(value: SchemaModelUnion) { schemaModelUnion.value = value }
    fun postValue(value: AnnieXLynxModel) { lynxModel.value = value }
    fun postValue(value: AnnieXLynxEngine) { lynxEngine.value = value }
}
