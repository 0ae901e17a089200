/*
 * Applies the subclass's status-bar icon choice and background colour once, right after
 * super.onCreate. Subclasses change these by overriding, not by calling window APIs.
 */
package com.bytedance.trae.common.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat

/** Base of the app's AppCompat screens. */
abstract class TraeCommonAppCompatActivity : AppCompatActivity() {
    /** The colour painted behind the content; 0 keeps the theme's window background. */
    protected open fun getDecorViewBackgroundColor(): Int = 0

    /** Dark status-bar icons (for a light screen); a dark screen turns it off. */
    protected open val isLightStatusBar: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An overriding val is already initialised here, because the subclass constructor has
        // finished before onCreate runs.
        WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars = isLightStatusBar
        val color = getDecorViewBackgroundColor()
        // As a colour int, 0 is fully transparent, so this hook can never paint a transparent
        // background.
        if (color != 0) {
            window.decorView.setBackgroundColor(color)
        }
    }
}
