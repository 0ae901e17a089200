package com.bytedance.trae.kmp.ui.components

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * 右键菜单位置策略。
 *
 * 菜单可以跟随锚点坐标，也可以固定到焦点区域右上角等其他定位方式。
 */
sealed interface TraeContextMenuPosition {
    /**
     * 以菜单左上角作为窗口内绝对 Dp 坐标。
     */
    data class Fixed(
        val x: Dp,
        val y: Dp,
    ) : TraeContextMenuPosition

    /**
     * 基于锚点的右键菜单定位。
     *
     * 输入为窗口内像素坐标，菜单与锚点保持 [horizontalMargin] 间距。
     */
    data class Anchored(
        val anchorX: Float,
        val anchorY: Float,
        val horizontalMargin: Dp = 0.dp,
    ) : TraeContextMenuPosition

    /**
     * 锚定底边右侧的菜单定位。
     *
     * 输入为窗口内像素坐标。
     */
    data class AnchoredBottomEnd(
        val anchorEndX: Float,
        val anchorBottomY: Float,
        val horizontalMargin: Dp = 0.dp,
    ) : TraeContextMenuPosition

    /**
     * 让菜单顶边距离焦点区域顶部 [top]，菜单右边缘距离焦点区域右侧 [end]。
     */
    data class TopEnd(
        val end: Dp,
        val top: Dp,
    ) : TraeContextMenuPosition

    /**
     * 将菜单定位到以 ([anchorX], [anchorCenterY]) 为中心、半径为 [anchorRadius] 的锚点上方。
     */
    data class AnchoredAboveEnd(
        val anchorX: Float,
        val anchorCenterY: Float,
        val anchorRadius: Dp,
        val endOffset: Dp,
        val verticalGap: Dp,
        val horizontalMargin: Dp = 0.dp,
    ) : TraeContextMenuPosition
}
