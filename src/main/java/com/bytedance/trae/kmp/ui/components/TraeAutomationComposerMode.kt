/*
 * Lists the composer's two modes, Work and Code, held in the state's mode field.
 */
package com.bytedance.trae.kmp.ui.components

enum class TraeAutomationComposerMode {
    Work,
    Code,
}
