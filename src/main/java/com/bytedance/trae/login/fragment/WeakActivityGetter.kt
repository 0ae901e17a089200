/*
 * Returns the weakly held activity, or null once it has been garbage-collected, without keeping it
 * alive.
 */
package com.bytedance.trae.login.fragment

import androidx.fragment.app.FragmentActivity
import java.lang.ref.WeakReference

internal class WeakActivityGetter(
    private val ref: WeakReference<FragmentActivity>,
) : () -> FragmentActivity? {

    override fun invoke(): FragmentActivity? = ref.get()
}
