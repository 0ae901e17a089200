package com.bytedance.badger.data

/**
 * What the native core reports when a scene's feature update ends: its status, one of
 * BadgerUpdateResult's codes.
 */
data class BadgerUpdateInfo(val status: Int)
