/*
 * Says whether a screen appears as a full page or as a sheet.
 */
package com.bytedance.trae.kmp.ui.chrome

enum class TraeContainer {
    Page,
    Sheet
}
