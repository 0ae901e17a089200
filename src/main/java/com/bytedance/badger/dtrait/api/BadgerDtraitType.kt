/*
 * Chooses the HIGH or LOW variant for callbacks, reports and binding.
 */
package com.bytedance.badger.dtrait.api

enum class BadgerDtraitType {
    HIGH, LOW
}
