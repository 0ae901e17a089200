package com.bytedance.trae.common.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/** Base of the app's AppCompat screens. */
abstract class TraeCommonAppCompatActivity : AppCompatActivity() {
    /** The colour painted behind the content; 0 keeps the theme's window background. */
    protected open fun getDecorViewBackgroundColor(): Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val color = getDecorViewBackgroundColor()
        if (color != 0) {
            window.decorView.setBackgroundColor(color)
        }
    }
}
