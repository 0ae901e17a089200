package com.valreria.business.markdown.api.view.text

/**
 * 画线的TextView
 */
interface IUnderlineTextView {
    /**
     * 设置文字底下的线的颜色
     */
    var lineColor: Int

    /**
     * 设置线的权重，宽高可用
     */
    fun setBottomLineWeight(weight: Float)

    /**
     * 是否要加载线
     */
    var drawLine: Boolean
}
