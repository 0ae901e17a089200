/*
 * Checks ImmutableSettingsOverlay.install, which merges caller overrides over production settings
 * and validates them against production's JSON types, and value, which reads a key given its
 * production value. Nested maps merge key by key, lists and scalars are replaced whole, and the
 * overlay keeps its own copy of the caller's map.
 */
package com.bytedance.trae.settings.api

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class ImmutableSettingsOverlayTest {
    private val production = mapOf(
        "feature" to mapOf("share" to false, "limits" to listOf(1, 2), "name" to "prod"),
        "timeout" to 30,
    )

    @Test
    fun overridesMergeObjectsDeeplyAndReplaceArraysAndScalars() {
        val caller = mutableMapOf<String, Any?>("feature" to mutableMapOf("share" to true, "limits" to listOf(3)))
        val overlay = ImmutableSettingsOverlay.install(production, caller)
        // A later change to the caller's map must not reach the installed overlay.
        caller["timeout"] = 1

        // Worked example: share true comes from the override, limits [3] replaces [1, 2] rather
        // than joining it, and name "prod" stays from production.
        assertEquals(
            mapOf("share" to true, "limits" to listOf(3), "name" to "prod"),
            overlay.value("feature", production["feature"]),
        )
        assertEquals(30, overlay.value("timeout", 30))
    }

    @Test
    fun rejectsNullsAndJsonTypeChanges() {
        assertThrows(IllegalArgumentException::class.java) {
            ImmutableSettingsOverlay.install(production, mapOf("timeout" to null))
        }
        assertThrows(IllegalArgumentException::class.java) {
            ImmutableSettingsOverlay.install(production, mapOf("feature" to mapOf("share" to "yes")))
        }
        // Int and Double are both JSON numbers.
        ImmutableSettingsOverlay.install(production, mapOf("timeout" to 2.5))
        // The overlay checks again when production later differs in type.
        val overlay = ImmutableSettingsOverlay.install(production, mapOf("timeout" to 10))
        // The override is an Int while the production value given here is a String, so reading it
        // throws.
        assertThrows(IllegalArgumentException::class.java) { overlay.value("timeout", "30") }
    }
}
