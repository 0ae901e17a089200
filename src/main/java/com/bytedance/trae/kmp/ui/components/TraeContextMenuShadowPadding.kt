package com.bytedance.trae.kmp.ui.components

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * 右键菜单卡片四周预留给阴影绘制的透明空间。
 */
data class TraeContextMenuShadowPadding internal constructor(
    val start: Dp = 0.dp,
    val top: Dp = 0.dp,
    val end: Dp = 0.dp,
    val bottom: Dp = 0.dp,
)
