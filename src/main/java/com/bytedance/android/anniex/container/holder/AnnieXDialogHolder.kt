/*
 * Builds and shows a popup dialog backed by a flow popup container or the standard one, picked
 * once from the builder's useFlow flag. getDialog records the open time and readies the default
 * bid for the container's context on every call. It then returns the cached AnnieXDialog, or
 * creates one holding the builder's bundle, the container and the listener. show always goes
 * through getDialog, and release drops the cached dialog and listener, so the next call builds a
 * new dialog without a listener.
 */
package com.bytedance.android.anniex.container.holder

import androidx.fragment.app.DialogFragment

import com.bytedance.android.anniex.base.builder.PopupBuilder
import com.bytedance.android.anniex.base.container.IContainer
import com.bytedance.android.anniex.base.container.IPopupContainer
import com.bytedance.android.anniex.base.container.holder.IDialogHolder
import com.bytedance.android.anniex.base.container.listener.AnnieXDialogListener
import com.bytedance.android.anniex.container.AnnieXPopupContainer
import com.bytedance.android.anniex.container.ui.AnnieXDialog
import com.bytedance.android.anniex.lite.container.AnnieXFlowPopupContainer
import com.bytedance.ies.bullet.base.BulletSdk

class AnnieXDialogHolder(
    private val builder: PopupBuilder,
) : UIComponentHolder(),
    IDialogHolder {

    private val container: IPopupContainer =
        if (builder.useFlow) AnnieXFlowPopupContainer(builder) else AnnieXPopupContainer(builder)

    private var annieXDialog: AnnieXDialog? = null

    private var listener: AnnieXDialogListener? = builder.listener

    override fun getDialog(): DialogFragment {
        markOpenTime(builder.bundle)

        container.systemContext?.also {
            BulletSdk.ensureDefaultBidReady(it)
        }

        // Caches the new dialog so repeated calls reuse one instance until release clears it.
        return annieXDialog ?: AnnieXDialog().also {
            it.arguments = builder.bundle
            it.popupContainer = container
            listener?.let { dialogListener -> it.listener = dialogListener }
            annieXDialog = it
        }
    }

    override fun show(tag: String) {
        getDialog().show(builder.fragmentActivity.supportFragmentManager, tag)
    }

    override fun getContainer(): IContainer = container

    fun release() {
        annieXDialog = null
        listener = null
    }
}
