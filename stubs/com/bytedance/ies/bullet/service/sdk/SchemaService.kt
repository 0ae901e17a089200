// Stands in for the maker's container kit schema service: builds a schema model from a schema's data.
package com.bytedance.ies.bullet.service.sdk

import com.bytedance.ies.bullet.service.schema.ISchemaData
import com.bytedance.ies.bullet.service.schema.ISchemaModel

class SchemaService {
    fun <T : ISchemaModel> generateSchemaModel(schemaData: ISchemaData, modelClass: Class<T>): T? =
        modelClass.getDeclaredConstructor().newInstance().apply { initWithData(schemaData) }

    companion object {
        @JvmField
        val instance = SchemaService()

        fun getInstance(): SchemaService = instance
    }
}
