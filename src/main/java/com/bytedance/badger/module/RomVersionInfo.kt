/*
 * Holds a detected ROM name, its version and the property that supplied it.
 */
package com.bytedance.badger.module

internal data class RomVersionInfo(
    val rom: String,
    val version: String,
    val property: String,
)
