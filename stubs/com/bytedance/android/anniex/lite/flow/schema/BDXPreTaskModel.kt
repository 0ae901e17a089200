// Stands in for the maker's web container kit: the pre-task flags a schema carries (enable_model_preload, enable_engine_preload).
package com.bytedance.android.anniex.lite.flow.schema

import com.bytedance.ies.bullet.service.schema.ISchemaData
import com.bytedance.ies.bullet.service.schema.ISchemaModel

class BDXPreTaskModel : ISchemaModel {
    var enableModelPreload: Boolean? = null
    var enableEnginePreload: Boolean? = null

    override fun initWithData(schemaData: ISchemaData) {
        enableModelPreload = flag(schemaData, "enable_model_preload")
        enableEnginePreload = flag(schemaData, "enable_engine_preload")
    }

    private fun flag(schemaData: ISchemaData, name: String): Boolean? =
        (schemaData.queryItems[name] as String?)?.let { it == "1" || it == "true" }
}
