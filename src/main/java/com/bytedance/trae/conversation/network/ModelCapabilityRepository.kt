/*
 * Stores each choice in the model_capability Keva repo under a prefix plus the model name, for
 * example max_m1 and effort_m1. MAX mode reads as off and effort as null until they are set.
 */
package com.bytedance.trae.conversation.network

import com.bytedance.keva.Keva

/** The user's per-model capability choices (MAX mode, thinking effort), kept across starts. */
object ModelCapabilityRepository {
    /**
     * Lazy, so the repo is opened on first access rather than when the object loads.
     */
    private val keva by lazy { Keva.getRepo("model_capability") }

    fun isMaxEnabled(modelName: String): Boolean = keva.getBoolean("max_$modelName", false)

    fun setMaxEnabled(modelName: String, enabled: Boolean) {
        keva.storeBoolean("max_$modelName", enabled)
    }

    /** The effort level picked for the model, or null while the user has picked none. */
    fun getReasoningEffortLevel(modelName: String): String? = keva.getString("effort_$modelName", null)

    fun setReasoningEffortLevel(modelName: String, level: String) {
        keva.storeString("effort_$modelName", level)
    }
}
