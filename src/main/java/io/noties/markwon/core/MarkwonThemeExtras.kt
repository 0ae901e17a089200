/*
 * A side table of extra theme values, keyed by MarkwonTheme.Builder. The WeakHashMap lets an entry
 * go once its builder is no longer reachable. The synchronized of() gives every caller the same
 * object for a given builder.
 */
package io.noties.markwon.core

import java.util.WeakHashMap

/**
 * Theme values the stock MarkwonTheme.Builder has no field for, kept beside the builder that a
 * plugin configured them on.
 */
class MarkwonThemeExtras {
    var textLineSpace: Float? = null
    var blankLineSpace: Float? = null
    var disableLooseListMargin: Boolean = false
    /**
     * A value of 0 means unset, and ListItemSpanFactory2 then leaves the theme's item colour
     * unchanged.
     */
    var orderedListItemColor: Int = 0
    var bulletListItemColor: Int = 0

    companion object {
        private val extras = WeakHashMap<MarkwonTheme.Builder, MarkwonThemeExtras>()

        @JvmStatic
        @Synchronized
        fun of(builder: MarkwonTheme.Builder): MarkwonThemeExtras = extras.getOrPut(builder) { MarkwonThemeExtras() }
    }
}
