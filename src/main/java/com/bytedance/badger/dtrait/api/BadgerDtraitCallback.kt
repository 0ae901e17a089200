package com.bytedance.badger.dtrait.api

/**
 * Receives the BadgerDtraitResult from the async update and report calls.
 */
interface BadgerDtraitCallback {
    fun onResult(result: BadgerDtraitResult)
}
