/*
 * Four-step load lifecycle for task source resolution: not loaded, loading, succeeded or failed.
 */
package com.bytedance.trae.kmp.home.tasks

enum class TaskSourceResolution { NotLoaded, Loading, Success, Error }
