/*
 * Supplies a page fragment backed by a container chosen once, when the holder is built, from a
 * bundle flag. getFragment creates the AnnieXFragment on first use, passing it that container and
 * the builder's listener, and returns the same instance after that. release frees the container
 * and drops the listener.
 */
package com.bytedance.android.anniex.container.holder

import androidx.fragment.app.Fragment

import com.bytedance.android.anniex.base.builder.PageBuilder
import com.bytedance.android.anniex.base.container.IContainer
import com.bytedance.android.anniex.base.container.IPageContainer
import com.bytedance.android.anniex.base.container.holder.IFragmentHolder
import com.bytedance.android.anniex.base.container.listener.AnnieXFragmentListener
import com.bytedance.android.anniex.container.AnnieXPageContainer
import com.bytedance.android.anniex.container.ui.AnnieXFragment
import com.bytedance.android.anniex.lite.container.AnnieXFlowPageContainer

class AnnieXFragmentHolder(
    private val builder: PageBuilder,
) : UIComponentHolder(),
    IFragmentHolder {

    private val container = getPageContainer(builder)

    private var annieXFragment: AnnieXFragment? = null

    private var listener: AnnieXFragmentListener? = builder.listener

    // The bundle flag selects the flow-based page container.
    private fun getPageContainer(builder: PageBuilder): IPageContainer {
        return if (builder.bundle.getBoolean("bundle_annie_x_flow", false)) {
            AnnieXFlowPageContainer(builder)
        } else {
            AnnieXPageContainer(builder)
        }
    }

    override fun getFragment(): Fragment {
        // A null fragment reference is the only case that creates a new fragment; the instance is
        // kept after that.
        if (annieXFragment == null) {
            annieXFragment = AnnieXFragment(builder).also { fragment ->
                fragment.pageContainer = container
                listener?.let { fragmentListener -> fragment.listener = fragmentListener }
            }
        }

        return annieXFragment!!
    }


    override fun getContainer(): IContainer = container

    /**
     * The cached fragment is not cleared here, so a later getFragment returns it still bound to
     * the released container.
     */
    fun release() {
        container.release()
        listener = null
    }
}
