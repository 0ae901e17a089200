/*
 * Supplies an AnnieXView bound to a view container built with the holder. getView readies the
 * default bid for the container's context on every call, then creates the view only once and
 * returns that same view after that.
 */
package com.bytedance.android.anniex.container.holder

import android.view.View

import com.bytedance.android.anniex.base.builder.ViewBuilder
import com.bytedance.android.anniex.base.container.IContainer
import com.bytedance.android.anniex.base.container.holder.IViewHolder
import com.bytedance.android.anniex.base.container.listener.AnnieXViewListener
import com.bytedance.android.anniex.container.AnnieXViewContainer
import com.bytedance.android.anniex.container.ui.AnnieXView
import com.bytedance.ies.bullet.base.BulletSdk

class AnnieXViewHolder(builder: ViewBuilder) : UIComponentHolder(), IViewHolder {

    private val container = AnnieXViewContainer(builder)

    private var annieXView: AnnieXView? = null

    private var listener: AnnieXViewListener? = builder.listener

    override fun getView(): View {
        val context = container.systemContext
        BulletSdk.ensureDefaultBidReady(context)
        if (annieXView == null) {
            // Container and listener are assigned before initUi, so both are already set when
            // initUi runs.
            annieXView = AnnieXView(context).apply {
                this.viewContainer = container
                this@AnnieXViewHolder.listener?.let { viewListener -> this.listener = viewListener }
                initUi()
            }
        }
        return annieXView!!
    }

    override fun getContainer(): IContainer = container
}
