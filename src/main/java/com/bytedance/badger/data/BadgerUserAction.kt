/*
 * Sealed type for a user action, given as either a network path or a custom string.
 */
package com.bytedance.badger.data

/**
 * BadgerUserAction
 * 用户行为
 */
sealed class BadgerUserAction {
    data class Network(val path: String) : BadgerUserAction()

    data class Custom(val customData: String) : BadgerUserAction()
}
