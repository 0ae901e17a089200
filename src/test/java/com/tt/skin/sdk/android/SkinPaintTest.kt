/*
 * Checks that a SkinPaint with an app change listener recolours itself from its colour resource
 * when SkinManagerAdapter switches skin, and that it stops doing so after destroy().
 */
package com.tt.skin.sdk.android

import android.graphics.Color
import com.tt.skin.sdk.SkinManagerAdapter
import com.valreria.business.markdown.impl.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SkinPaintTest {

    @Test
    fun paintFollowsSkinChangesUntilDestroyed() {
        SkinManagerAdapter.init(RuntimeEnvironment.getApplication())
        val paint = SkinPaint()
        paint.setAppChangeListener()
        paint.setColorRes(R.color.neutral_100)
        assertEquals(Color.parseColor("#FF1F2329"), paint.color)

        SkinManagerAdapter.setSkin(false)
        assertEquals(Color.parseColor("#FFF5F6F7"), paint.color)

        // After destroy the paint keeps its last colour, #FFF5F6F7, even though the skin switches
        // back.
        paint.destroy()
        SkinManagerAdapter.setSkin(true)
        assertEquals(Color.parseColor("#FFF5F6F7"), paint.color)
    }
}
