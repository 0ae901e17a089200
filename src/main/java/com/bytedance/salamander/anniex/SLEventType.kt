/*
 * Three event kinds. Their ordinals follow declaration order, so reordering the constants changes
 * them.
 */
package com.bytedance.salamander.anniex

enum class SLEventType {
    PV,
    FETCH_ERROR,
    JSB_ERROR
}
