/*
 * Serializable three-value product kind, encoded by constant name, so renaming a constant changes
 * stored values.
 */
package com.bytedance.trae.kmp.home.tasks

import kotlinx.serialization.Serializable

@Serializable
enum class TaskProjectProduct {
    Cloud,
    Work,
    Code,
}
