// Stands in for the maker's web container kit: the models the preload tasks share (pre-task flags, web preload state).
package com.bytedance.android.anniex.lite.flow.model

import com.bytedance.android.anniex.lite.AnnieXWebEngineView
import com.bytedance.android.anniex.lite.flow.base.BaseSchemaAnnieXModel
import com.bytedance.android.anniex.lite.flow.base.model.AnnieXModel
import com.bytedance.android.anniex.lite.flow.schema.BDXPreTaskModel
import com.bytedance.android.anniex.web.model.AnnieXWebModel
import com.bytedance.ies.bullet.service.schema.SchemaModelUnion
import kotlinx.coroutines.flow.MutableStateFlow

class PreTaskSchemaModel : BaseSchemaAnnieXModel<BDXPreTaskModel>() {
    val enableModelPreload = MutableStateFlow<Boolean?>(null)
    val enableEnginePreload = MutableStateFlow<Boolean?>(null)

    override suspend fun initWithData(input: BDXPreTaskModel) {
        enableModelPreload.value = input.enableModelPreload
        enableEnginePreload.value = input.enableEnginePreload
    }
}

class AnnieXWebPreloadStateModel : AnnieXModel() {
    val schemaModelUnion = MutableStateFlow<SchemaModelUnion?>(null)
    val webModel = MutableStateFlow<AnnieXWebModel?>(null)
    val engineView = MutableStateFlow<AnnieXWebEngineView?>(null)

    fun postValue(value: SchemaModelUnion) { schemaModelUnion.value = value }
    fun postValue(value: AnnieXWebModel) { webModel.value = value }
    fun postValue(value: AnnieXWebEngineView) { engineView.value = value }
}
