package io.noties.markwon.scrollable

/** Look of the scroll bar under a block that scrolls sideways (a wide table or code block). */
data class ScrollBarTheme(
    val length: Int,
    val thickness: Int,
    val radius: Float,
    val color: Int
)
