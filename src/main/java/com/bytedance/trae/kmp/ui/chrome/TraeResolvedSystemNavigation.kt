/*
 * Holds optional leading and trailing actions; null means nothing on that side.
 */
package com.bytedance.trae.kmp.ui.chrome

data class TraeResolvedSystemNavigation(
    val leading: TraeSystemNavigationAction? = null,
    val trailing: TraeSystemNavigationAction? = null
)
