/*
 * Reads a tag theme color token from plugin config JSON and turns it into an Android color int.
 * tagThemeColorToken accepts the config either as an object or as a JSON string that holds one.
 * resolvePluginTagTextColor then checks the token's form and looks up a matching color resource by
 * reflection. If the token is rejected or no resource is found, it falls back to the blue tag text
 * color.
 */
package com.bytedance.trae.conversation.plugin

import android.content.Context
import androidx.core.content.ContextCompat
import com.bytedance.trae.common_ui.R
import com.google.gson.JsonElement
import com.google.gson.JsonParser

private const val TAG_THEME_COLOR = "tag_theme_color"

/**
 * Accepts only lower-case dash-separated tokens after a leading double dash, so "--Foo" and
 * "--a--b" fail.
 */
private val THEME_TOKEN = Regex("^--[a-z0-9]+(?:-[a-z0-9]+)*$")

fun JsonElement?.tagThemeColorToken(): String? {
    val config = when {
        this == null || this.isJsonNull -> null
        this.isJsonObject -> this.asJsonObject
        this.isJsonPrimitive && this.asJsonPrimitive.isString -> {
            // String content that does not parse as a JSON object yields null.
            runCatching { JsonParser.parseString(this.asString).asJsonObject }.getOrNull()
        }
        else -> null
    } ?: return null

    return config.get(TAG_THEME_COLOR)
        ?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isString }
        ?.asString
        ?.trim()
        ?.takeIf { it.isNotEmpty() }
}

fun resolvePluginTagTextColor(context: Context, token: String?): Int {
    val fallback = ContextCompat.getColor(context, R.color.trae_query_tag_text_blue)
    val normalized = token?.trim()
    if (normalized == null || !THEME_TOKEN.matches(normalized)) {
        return fallback
    }
    // A token such as "--foo-bar" maps to the color resource "trae_foo_bar".
    val colorName = "trae_" + normalized.removePrefix("--").replace('-', '_')
    // A missing field makes getField throw, which becomes null and leads to the fallback.
    val colorRes = runCatching { R.color::class.java.getField(colorName).getInt(null) }.getOrNull()
    return if (colorRes == null || colorRes == 0) {
        fallback
    } else {
        ContextCompat.getColor(context, colorRes)
    }
}
