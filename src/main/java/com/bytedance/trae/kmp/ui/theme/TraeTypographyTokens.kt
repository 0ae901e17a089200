/*
 * Builds the app's one default typography set as a TraeTypography value made of Compose TextStyle
 * objects. Each group pairs one font size with one line height and varies only the weight; body
 * sizes get Normal, Medium and SemiBold, other sizes get Normal and SemiBold, and the three
 * monospace sizes share a single weight of 450. The styles are passed by position, in an order
 * that differs from the size list above, so each one lands in whatever TraeTypography parameter
 * sits at that place.
 */
package com.bytedance.trae.kmp.ui.theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Typography 系统，包含几个文本样式：
 *
 * - BigTitle: 大标题     32 / leading 40
 * - Title:    中标题     26 / leading 32
 * - Headline: 屏幕标题   20 / leading 26
 * - Emphasis: 强调       18 / leading 22
 * - Body-L:   正文       17 / leading 24
 * - Body-M:   长副标题   16 / leading 22
 * - Body-S:   次级正文   15 / leading 20
 * - Caption:  元数据     12 / leading 15
 * - Micro:    极小标签   11 / leading 13
 * - MonoLarge/Mono/MonoSmall: 等宽 16/14/13
 *
 */
object TraeTypographyTokens {
    /**
     * The 28 positional arguments must match TraeTypography's parameter order one for one. Moving
     * or inserting a line silently shifts every later style into the wrong slot, with no compile
     * error, because every argument has the same type. The ratio of line height to font size
     * varies by group: Caption is 15 / 12 = 1.25 and BigTitle is 40 / 32 = 1.25, while Body-L is
     * 24 / 17 ≈ 1.41, which gives body text looser lines. FontWeight(450) sits between Normal
     * (400) and Medium (500), so monospace text renders slightly heavier than plain body text. The
     * monospace font only honours that weight where a matching face exists.
     */
    val Default = TraeTypography(
        // Body-L 17 / 24
        TextStyle(fontSize = 17.sp, lineHeight = 24.sp, fontFamily = FontFamily.Default, fontWeight = FontWeight.Normal),
        TextStyle(fontSize = 17.sp, lineHeight = 24.sp, fontFamily = FontFamily.Default, fontWeight = FontWeight.Medium),
        TextStyle(fontSize = 17.sp, lineHeight = 24.sp, fontFamily = FontFamily.Default, fontWeight = FontWeight.SemiBold),
        // Body-M 16 / 22
        TextStyle(fontSize = 16.sp, lineHeight = 22.sp, fontFamily = FontFamily.Default, fontWeight = FontWeight.Normal),
        TextStyle(fontSize = 16.sp, lineHeight = 22.sp, fontFamily = FontFamily.Default, fontWeight = FontWeight.Medium),
        TextStyle(fontSize = 16.sp, lineHeight = 22.sp, fontFamily = FontFamily.Default, fontWeight = FontWeight.SemiBold),
        // Body-S 15 / 20
        TextStyle(fontSize = 15.sp, lineHeight = 20.sp, fontFamily = FontFamily.Default, fontWeight = FontWeight.Normal),
        TextStyle(fontSize = 15.sp, lineHeight = 20.sp, fontFamily = FontFamily.Default, fontWeight = FontWeight.Medium),
        TextStyle(fontSize = 15.sp, lineHeight = 20.sp, fontFamily = FontFamily.Default, fontWeight = FontWeight.SemiBold),
        // Caption 12 / 15
        TextStyle(fontSize = 12.sp, lineHeight = 15.sp, fontFamily = FontFamily.Default, fontWeight = FontWeight.Normal),
        TextStyle(fontSize = 12.sp, lineHeight = 15.sp, fontFamily = FontFamily.Default, fontWeight = FontWeight.SemiBold),
        // Micro 11 / 13
        TextStyle(fontSize = 11.sp, lineHeight = 13.sp, fontFamily = FontFamily.Default, fontWeight = FontWeight.Normal),
        TextStyle(fontSize = 11.sp, lineHeight = 13.sp, fontFamily = FontFamily.Default, fontWeight = FontWeight.SemiBold),
        // Mono 16 / 22, 14 / 20, 13 / 17
        TextStyle(fontSize = 16.sp, lineHeight = 22.sp, fontFamily = FontFamily.Monospace, fontWeight = FontWeight(450)),
        TextStyle(fontSize = 14.sp, lineHeight = 20.sp, fontFamily = FontFamily.Monospace, fontWeight = FontWeight(450)),
        TextStyle(fontSize = 13.sp, lineHeight = 17.sp, fontFamily = FontFamily.Monospace, fontWeight = FontWeight(450)),
        // 13 / 17
        TextStyle(fontSize = 13.sp, lineHeight = 17.sp, fontFamily = FontFamily.Default, fontWeight = FontWeight.Normal),
        TextStyle(fontSize = 13.sp, lineHeight = 17.sp, fontFamily = FontFamily.Default, fontWeight = FontWeight.SemiBold),
        // Title 26 / 32
        TextStyle(fontSize = 26.sp, lineHeight = 32.sp, fontFamily = FontFamily.Default, fontWeight = FontWeight.Normal),
        TextStyle(fontSize = 26.sp, lineHeight = 32.sp, fontFamily = FontFamily.Default, fontWeight = FontWeight.SemiBold),
        // BigTitle 32 / 40
        TextStyle(fontSize = 32.sp, lineHeight = 40.sp, fontFamily = FontFamily.Default, fontWeight = FontWeight.Normal),
        TextStyle(fontSize = 32.sp, lineHeight = 40.sp, fontFamily = FontFamily.Default, fontWeight = FontWeight.SemiBold),
        // Headline 20 / 26
        TextStyle(fontSize = 20.sp, lineHeight = 26.sp, fontFamily = FontFamily.Default, fontWeight = FontWeight.Normal),
        TextStyle(fontSize = 20.sp, lineHeight = 26.sp, fontFamily = FontFamily.Default, fontWeight = FontWeight.SemiBold),
        // Emphasis 18 / 22
        TextStyle(fontSize = 18.sp, lineHeight = 22.sp, fontFamily = FontFamily.Default, fontWeight = FontWeight.Normal),
        TextStyle(fontSize = 18.sp, lineHeight = 22.sp, fontFamily = FontFamily.Default, fontWeight = FontWeight.SemiBold),
        // 22 / 28
        TextStyle(fontSize = 22.sp, lineHeight = 28.sp, fontFamily = FontFamily.Default, fontWeight = FontWeight.Normal),
        TextStyle(fontSize = 22.sp, lineHeight = 28.sp, fontFamily = FontFamily.Default, fontWeight = FontWeight.SemiBold),
    )
}
