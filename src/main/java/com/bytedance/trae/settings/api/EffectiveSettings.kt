/*
 * Holds a single process-wide settings overlay, installable once, through which top-level setting
 * values are resolved.
 */
package com.bytedance.trae.settings.api

object EffectiveSettings {
    @Volatile
    private var overlay: ImmutableSettingsOverlay? = null

    fun installImmutableOverlay(
        production: Map<String, Any?>,
        overrides: Map<String, Any?>,
    ) {
        if (overlay != null) {
            throw IllegalStateException("settings overlay is immutable for the process lifetime")
        }
        overlay = ImmutableSettingsOverlay.install(production, overrides)
    }

    /**
     * With no overlay installed, or a null result, production is returned unchanged.
     */
    fun value(topLevelKey: String, production: Any?): Any? = overlay?.value(topLevelKey, production) ?: production
}
