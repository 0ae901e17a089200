/*
 * Builds the movement-method plugin that makes links clickable, using either the platform
 * LinkMovementMethod or a subclass that also claims the touch from the parent.
 */
package com.valreria.business.markdown.impl.common

import android.content.Context
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.view.MotionEvent
import android.widget.TextView
import io.noties.markwon.MarkwonPlugin
import io.noties.markwon.movement.MovementMethodPlugin

object PluginManager {

    /**
     * Link clicks through LinkMovementMethod. Unless the parent may intercept, a touch on the
     * text keeps the parent (a list, a pager) from taking the gesture over.
     */
    fun getMovementMethodPluginInstance(context: Context, allowParentIntercept: Boolean): MarkwonPlugin =
        MovementMethodPlugin.create(if (allowParentIntercept) LinkMovementMethod.getInstance() else KeepTouchLinkMovementMethod)

    /**
     * Holds no state, so one instance serves every text view.
     */
    private object KeepTouchLinkMovementMethod : LinkMovementMethod() {
        override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
            // The claim is made once, on ACTION_DOWN; ViewGroup clears the request only when a
            // gesture starts or ends, so it holds for the rest of that gesture.
            if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                // A detached view has no parent, and then the call is skipped.
                widget.parent?.requestDisallowInterceptTouchEvent(true)
            }
            // Link hit-testing and clicks still go to LinkMovementMethod.
            return super.onTouchEvent(widget, buffer, event)
        }
    }
}
