// Stands in for the maker's web container kit: the holders' interfaces (a fragment, a view or a dialog over one container).
package com.bytedance.android.anniex.base.container.holder

import android.view.View
import androidx.fragment.app.Fragment
import com.bytedance.android.anniex.base.container.IContainer

interface IUIComponentHolder {
    fun getContainer(): IContainer
}

interface IFragmentHolder : IUIComponentHolder {
    fun getFragment(): Fragment
}

interface IViewHolder : IUIComponentHolder {
    fun getView(): View
}

interface IDialogFragmentHolder : IDialogHolder {
    fun loadSchema(schema: String)
}
