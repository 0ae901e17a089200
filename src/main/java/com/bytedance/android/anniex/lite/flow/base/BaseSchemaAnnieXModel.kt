/*
 * Lets an AnnieXModel subclass set its properties from a schema model by overriding the suspending
 * initWithData, which does nothing by default.
 */
package com.bytedance.android.anniex.lite.flow.base

import com.bytedance.android.anniex.lite.flow.base.model.AnnieXModel
import com.bytedance.ies.bullet.service.schema.ISchemaModel

abstract class BaseSchemaAnnieXModel<INPUT: ISchemaModel> : AnnieXModel() {
    open suspend fun initWithData(input: INPUT) {
        // Used to init properties.
    }
}
