// Stands in for the maker's container kit schema types: a schema's query items, and models read from them.
package com.bytedance.ies.bullet.service.schema

import android.net.Uri

interface ISchemaData {
    val queryItems: Map<String, Any?>
}

interface ISchemaModel {
    /** Reads the model's fields from [schemaData]. */
    fun initWithData(schemaData: ISchemaData)
}

class SchemaModelUnion(val schemaData: ISchemaData) {
    constructor(uri: Uri?) : this(object : ISchemaData {
        override val queryItems: Map<String, Any?> =
            if (uri == null || !uri.isHierarchical) emptyMap() else uri.queryParameterNames.associateWith { uri.getQueryParameter(it) }
    })
}
