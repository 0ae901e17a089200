/*
 * Lists the actions a chrome side can carry: going back or closing.
 */
package com.bytedance.trae.kmp.ui.chrome

enum class TraeSystemNavigationAction {
    Back,
    Close
}
