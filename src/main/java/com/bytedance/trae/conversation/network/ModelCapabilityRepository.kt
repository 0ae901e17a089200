package com.bytedance.trae.conversation.network

import com.bytedance.keva.Keva

/** The user's per-model capability switches (MAX mode), kept across starts. */
object ModelCapabilityRepository {
    private val keva by lazy { Keva.getRepo("model_capability") }

    fun isMaxEnabled(modelName: String): Boolean = keva.getBoolean("max_$modelName", false)

    fun setMaxEnabled(modelName: String, enabled: Boolean) {
        keva.storeBoolean("max_$modelName", enabled)
    }
}
