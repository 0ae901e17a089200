/*
 * Lists the six kinds a projected task section can have.
 */
package com.bytedance.trae.kmp.home.tasks

public enum class TaskProjectionSectionKind {
    Tasks,
    Pinned,
    Cloud,
    DefaultFolder,
    Project,
    UnassignedProduct,
}
