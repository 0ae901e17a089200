/*
 * Location with a required name and a free-text kind string; id may be null.
 */
package com.bytedance.trae.kmp.inputcontext.data

data class ContextItemLocation(
    val id: String? = null,
    val name: String,
    val kind: String,
)
