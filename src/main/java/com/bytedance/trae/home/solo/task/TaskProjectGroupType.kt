/*
 * Separates the pinned group, which always takes the pinned title, from project groups.
 */
package com.bytedance.trae.home.solo.task

enum class TaskProjectGroupType {
    PINNED,
    PROJECT,
}
