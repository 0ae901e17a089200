package com.tt.skin.sdk.api

/**
 * Callbacks around a skin switch, one before it and one after it.
 */
interface ISkinChangeListener {
    /**
     * 换肤之前的回调。
     */
    fun onSkinPreChange()

    /**
     * 换肤完成的回调。
     *
     * @param isDefaultTheme 是否默认主题。
     */
    fun onSkinChanged(isDefaultTheme: Boolean)
}
