/*
 * Contract for handing a BadgerDidReadyCallback to whatever implements this listener.
 */
package com.bytedance.badger

interface BadgerDidListener {
    fun registerDidReadyCallback(callback: BadgerDidReadyCallback)
}
