/*
 * A piece of title text, flagged as highlighted or not.
 */
package com.bytedance.trae.kmp.home.myspace.ui

internal data class MySpaceTitleSegment(
    val text: String,
    val highlighted: Boolean,
)
