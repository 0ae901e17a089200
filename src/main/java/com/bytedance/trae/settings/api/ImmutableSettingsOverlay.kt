/*
 * Overlays checked override settings onto production settings, both treated as JSON-like trees.
 * install checks the overrides and then keeps a deep copy of them. merge and value check type
 * compatibility again against each production map passed in later. Objects present on both sides
 * merge key by key, and any other override value replaces the production one.
 */
package com.bytedance.trae.settings.api

class ImmutableSettingsOverlay private constructor(
    private val overrides: Map<String, Any?>,
) {
    /**
     * Validation runs on every call because production may differ from the map checked at install,
     * and a type mismatch throws IllegalArgumentException.
     */
    fun merge(production: Map<String, Any?>): Map<String, Any?> {
        validateCompatible(production, overrides, "settings")
        return mergeObjects(production, overrides)
    }

    /**
     * Wraps a non-null production value as a one-key map so that a nested override merges into it;
     * a null production becomes an empty map, giving the override alone or null.
     */
    fun value(topLevelKey: String, production: Any?): Any? =
        merge(production?.let { mapOf(topLevelKey to it) } ?: emptyMap())[topLevelKey]

    companion object {
        fun install(
            production: Map<String, Any?>,
            overrides: Map<String, Any?>,
        ): ImmutableSettingsOverlay {
            requireNoNulls(overrides, "settingsOverrides")
            validateCompatible(production, overrides, "settingsOverrides")
            // Nested maps and lists are copied, so later changes to the caller's collections do
            // not reach the overlay.
            return ImmutableSettingsOverlay(copyObject(overrides))
        }

        private fun mergeObjects(
            production: Map<String, Any?>,
            overrides: Map<String, Any?>,
        ): Map<String, Any?> {
            val merged = LinkedHashMap<String, Any?>(production.size + overrides.size)
            production.forEach { (key, value) -> merged[key] = copyValue(value) }
            overrides.forEach { (key, overrideValue) ->
                val productionValue = production[key]
                // Only when both sides are objects does the merge recurse. For example, production
                // {a:{x:1,y:2}} with override {a:{y:3}} gives {a:{x:1,y:3}}, while an array
                // override replaces the whole array.
                merged[key] = if (productionValue is Map<*, *> && overrideValue is Map<*, *>) {
                    mergeObjects(productionValue.asStringMap(), overrideValue.asStringMap())
                } else {
                    copyValue(overrideValue)
                }
            }
            return merged
        }

        private fun validateCompatible(
            production: Map<String, Any?>,
            overrides: Map<String, Any?>,
            path: String,
        ) {
            overrides.forEach { (key, overrideValue) ->
                if (!production.containsKey(key) || production[key] == null) return@forEach
                val productionValue = production.getValue(key)
                val currentPath = "$path.$key"
                require(sameJsonType(productionValue, overrideValue)) {
                    "$currentPath changes JSON type from ${jsonType(productionValue)} to ${jsonType(overrideValue)}"
                }
                if (productionValue is Map<*, *> && overrideValue is Map<*, *>) {
                    validateCompatible(
                        productionValue.asStringMap(),
                        overrideValue.asStringMap(),
                        currentPath,
                    )
                }
            }
        }

        /**
         * Accepts only string-keyed maps, lists, and string, boolean or number leaves, and the
         * path in error messages grows like settingsOverrides.a[0].b.
         */
        private fun requireNoNulls(value: Any?, path: String) {
            require(value != null) { "$path must not contain null" }
            when (value) {
                is Map<*, *> -> value.forEach { (key, entry) ->
                    require(key is String) { "$path contains a non-string object key" }
                    requireNoNulls(entry, "$path.$key")
                }
                is List<*> -> value.forEachIndexed { index, entry -> requireNoNulls(entry, "$path[$index]") }
                is String, is Boolean, is Number -> Unit
                else -> throw IllegalArgumentException("$path contains unsupported value ${value.javaClass.name}")
            }
        }

        private fun sameJsonType(left: Any?, right: Any?): Boolean = jsonType(left) == jsonType(right)

        private fun jsonType(value: Any?): String = when (value) {
            null -> "null"
            is Map<*, *> -> "object"
            is List<*> -> "array"
            is String -> "string"
            is Boolean -> "boolean"
            is Number -> "number"
            else -> value.javaClass.name
        }

        private fun copyObject(value: Map<String, Any?>): Map<String, Any?> {
            val copy = LinkedHashMap<String, Any?>(value.size)
            value.forEach { (key, entry) -> copy[key] = copyValue(entry) }
            return copy
        }

        private fun copyValue(value: Any?): Any? = when (value) {
            is Map<*, *> -> copyObject(value.asStringMap())
            is List<*> -> value.map(::copyValue)
            else -> value
        }

        /**
         * Builds a new string-keyed map and throws IllegalArgumentException on any non-string key.
         */
        private fun Map<*, *>.asStringMap(): Map<String, Any?> =
            entries.associate { (key, value) ->
                require(key is String) { "settings object contains a non-string key" }
                key to value
            }
    }
}
