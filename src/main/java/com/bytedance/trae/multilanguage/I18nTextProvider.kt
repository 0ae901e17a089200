/*
 * Thin wrappers over Resources.getString; the vararg form formats the string with the given
 * arguments.
 */
package com.bytedance.trae.multilanguage

import android.content.res.Resources
import androidx.annotation.StringRes

/** The app's texts in the current language. */
object I18nTextProvider {
    fun getString(resources: Resources, @StringRes id: Int): String = resources.getString(id)

    fun getString(resources: Resources, @StringRes id: Int, vararg args: Any): String = resources.getString(id, *args)
}
