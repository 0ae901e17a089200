/*
 * Defines a closed set of three runtime values: WORK, CODE and TOB.
 */
package com.bytedance.trae.kmp.inputcontext.data

enum class InputContextRuntime {
    WORK,
    CODE,
    TOB,
}
