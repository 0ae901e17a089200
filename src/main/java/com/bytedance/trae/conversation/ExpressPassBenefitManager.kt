/*
 * Reads the stored auto-use-express flag from a key-value repository that is opened lazily on
 * first use; it is false until something stores it.
 */
package com.bytedance.trae.conversation

import com.bytedance.keva.Keva

/** The express-pass benefit: whether the user chose to use express requests automatically. */
object ExpressPassBenefitManager {
    private val keva by lazy { Keva.getRepo("express_pass_benefit") }

    fun isAutoUseExpress(): Boolean = keva.getBoolean("auto_use_express", false)
}
