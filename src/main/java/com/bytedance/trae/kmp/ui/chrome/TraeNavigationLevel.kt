/*
 * Marks a screen as root or child; Child always resolves to a leading Back.
 */
package com.bytedance.trae.kmp.ui.chrome

enum class TraeNavigationLevel {
    Root,
    Child
}
