/*
 * Wraps a lite page container in a dialog fragment that is built lazily and then shown or given a
 * schema. The container is made once with the holder and handed to the fragment on the first
 * getDialog call, with the builder's listener if one was set. show and loadSchema act only on that
 * cached fragment, so getDialog must run first; before that, both do nothing.
 */
package com.bytedance.android.anniex.container.holder

import android.content.Context
import android.os.Looper

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

import com.bytedance.android.anniex.base.builder.LitePageBuilder
import com.bytedance.android.anniex.base.container.IContainer
import com.bytedance.android.anniex.base.container.holder.IDialogFragmentHolder
import com.bytedance.android.anniex.base.container.listener.AnnieXFragmentListener
import com.bytedance.android.anniex.lite.AnnieXLiteFragment
import com.bytedance.android.anniex.lite.container.AnnieXLitePageContainer

class AnnieXDialogFragmentHolder(
    private val builder: LitePageBuilder,
) : UIComponentHolder(),
    IDialogFragmentHolder {

    private val container = AnnieXLitePageContainer(builder)

    private var annieXFragment: AnnieXLiteFragment? = null

    private var listener: AnnieXFragmentListener? = builder.listener

    private var context: Context? = builder.systemContext

    override fun getContainer(): IContainer = container

    override fun getDialog(): DialogFragment {
        // Only the first call builds the fragment; later calls return the same instance, so its
        // container and listener are set just once.
        if (annieXFragment == null) {
            annieXFragment = AnnieXLiteFragment(builder).also { dialog ->
                dialog.pageContainer = container
                listener?.let { fragmentListener -> dialog.listener = fragmentListener }
            }
        }
        return annieXFragment!!
    }

    override fun show(tag: String) {
        context.let {
            // A null context or any context that is not a FragmentActivity skips showing.
            if (it is FragmentActivity) {
                // showNow commits the fragment right away, which has to happen on the main thread,
                // so calls from other threads are posted through runOnUiThread.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    annieXFragment?.showNow(it.supportFragmentManager, tag)
                } else {
                    it.runOnUiThread { annieXFragment?.showNow(it.supportFragmentManager, tag) }
                }
            }
        }
    }

    override fun loadSchema(schema: String) {
        annieXFragment?.loadSchema(schema, null)
    }
}
