/*
 * Implementations receive the end status as a BadgerUpdateInfo that wraps one integer code.
 */
package com.bytedance.badger.data

/**
 * Handed to the native core with a scene-completion request; told once the scene's feature update
 * ends.
 */
interface BadgerNativeUpdateCallback {
    fun onUpdate(info: BadgerUpdateInfo)
}
