/*
 * Shared string constants: a module tag, the security-link host and language, a null placeholder,
 * and scene and cid key names.
 */
package com.bytedance.ies.argus.bean

object ArgusConstants {
    const val MODULE_TAG = "Argus"

    const val SEC_LINK_HOST = "seclink.example"

    const val SEC_LINK_LANG = "cn"
    const val NULL_PLACE_HOLDER = "null"

    const val HOST_SEC_CID = "host"

    const val ARGUS_SCENE_TAG_KEY_NAME = "argus_scene_tag"

    const val ARGUS_CID_KEY_NAME = "argus_cid"
}
