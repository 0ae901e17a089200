/*
 * Reasons the CSRF-protection check reports, each pairing a numeric code with a readable message
 * through IArgusVerifyReason.
 */
package com.bytedance.ies.argus.bean

enum class ArgusCSRFProtectVerifyReason(override val code: Int, override val strValue: String) :
    IArgusVerifyReason {

    REWRITE_HEADER(1, "rewrite header success"),
    DISABLE_RESOURCE_LOADER(2, "disable resource loader"),
    DISABLE_FOREST(3, "disable forest"),
    /**
     * Recovery uses code 1001, apart from the low codes 1 to 3.
     */
    RECOVERY_DISABLE_LOAD_STATIC_RESOURCE(1001, "disable load static resource by recovery");

}
