/*
 * Holds one immutable set of text styles that the theme getter reads from a composition local for
 * whatever scope is current.
 */
package com.bytedance.trae.kmp.ui.theme

import androidx.compose.ui.text.TextStyle

/**
 * Being a data class, it compares by value and offers copy, so a variant set can override single
 * styles while keeping every other one.
 */
data class TraeTypography(
    val bodyBase: TextStyle,
    val bodyBaseMd: TextStyle,
    val bodyBaseStrong: TextStyle,
    val bodySm: TextStyle,
    val bodySmMd: TextStyle,
    val bodySmStrong: TextStyle,
    val bodyXs: TextStyle,
    val bodyXsMd: TextStyle,
    val bodyXsStrong: TextStyle,
    val captionBase: TextStyle,
    val captionBaseStrong: TextStyle,
    val captionXs: TextStyle,
    val captionXsStrong: TextStyle,
    val codeBase: TextStyle,
    val codeSm: TextStyle,
    val codeXs: TextStyle,
    val footnote: TextStyle,
    val footnoteStrong: TextStyle,
    val heading2xl: TextStyle,
    val heading2xlStrong: TextStyle,
    val heading3xl: TextStyle,
    val heading3xlStrong: TextStyle,
    val headingLg: TextStyle,
    val headingLgStrong: TextStyle,
    val headingM: TextStyle,
    val headingMStrong: TextStyle,
    val headingXl: TextStyle,
    val headingXlStrong: TextStyle
)
