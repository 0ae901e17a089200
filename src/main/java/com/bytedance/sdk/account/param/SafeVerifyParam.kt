/*
 * Turns the optional fields of a safe-verify request into a parameter map, using the same
 * Builder-then-toMap flow as the other parameter classes. Of the named fields, only oldMobile goes
 * through StringUtils.encryptWithXor. "mix_mode" is always added, and extendParam entries are
 * merged last.
 */
package com.bytedance.sdk.account.param

import com.bytedance.common.utility.StringUtils
import java.util.LinkedHashMap

class SafeVerifyParam private constructor(
    val notLoginTicket: String? = null,
    val target: String? = null,
    val scene: String? = null,
    val oldMobile: String? = null,
    val extendParam: Map<String, String>? = null,
) {

    /**
     * Null fields are left out and keys keep their insertion order. An unconfigured builder gives
     * just {"mix_mode": "1"}.
     */
    fun toMap(): Map<String, String> {
        val params: MutableMap<String, String> = LinkedHashMap()
        notLoginTicket?.let { params["not_login_ticket"] = it }
        target?.let { params["target"] = it }
        scene?.let { params["scene"] = it }
        oldMobile?.let { params["old_mobile"] = StringUtils.encryptWithXor(it) }
        // This is written before the extendParam merge, so a caller entry keyed "mix_mode"
        // overrides it.
        params["mix_mode"] = "1"
        if (extendParam != null) {
            params.putAll(extendParam)
        }
        return params
    }

    class Builder {
        private var notLoginTicket: String? = null
        private var target: String? = null
        private var scene: String? = null
        private var oldMobile: String? = null
        private var extendParam: Map<String, String>? = null

        fun notLoginTicket(notLoginTicket: String): Builder {
            this.notLoginTicket = notLoginTicket
            return this
        }

        fun target(target: String): Builder {
            this.target = target
            return this
        }

        fun scene(scene: String): Builder {
            this.scene = scene
            return this
        }

        fun oldMobile(oldMobile: String): Builder {
            this.oldMobile = oldMobile
            return this
        }

        /**
         * The map is copied here, so the caller can change its own map afterward without affecting
         * the built parameters.
         */
        fun extendParam(extendParam: Map<String, String>): Builder {
            this.extendParam = extendParam.toMutableMap()
            return this
        }

        fun build(): SafeVerifyParam {
            return SafeVerifyParam(notLoginTicket, target, scene, oldMobile, extendParam)
        }

    }
}
