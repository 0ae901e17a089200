/*
 * Four display states for a task, with no attached behaviour.
 */
package com.bytedance.trae.home.solo.task

enum class TaskDisplayState {
    LOADING,
    WAITING,
    ERROR,
    IDLE,
}
