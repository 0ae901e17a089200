// Stands in for the maker's web container kit: the fragment, dialog and view that show a container's page in a WebView.
package com.bytedance.android.anniex.container.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.bytedance.android.anniex.base.builder.PageBuilder
import com.bytedance.android.anniex.base.container.IContainer
import com.bytedance.android.anniex.base.container.IPageContainer
import com.bytedance.android.anniex.base.container.IPopupContainer
import com.bytedance.android.anniex.base.container.listener.AnnieXDialogListener
import com.bytedance.android.anniex.base.container.listener.AnnieXFragmentListener
import com.bytedance.android.anniex.base.container.listener.AnnieXViewListener

/** A WebView showing [container]'s page. */
internal fun pageView(context: Context, container: IContainer?): WebView = WebView(context).also { container?.bind(it) }

class AnnieXFragment(val builder: PageBuilder) : Fragment() {
    var pageContainer: IPageContainer? = null
    var listener: AnnieXFragmentListener? = null

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, state: Bundle?): View =
        pageView(inflater.context, pageContainer)
}

class AnnieXDialog : DialogFragment() {
    var popupContainer: IPopupContainer? = null
    var listener: AnnieXDialogListener? = null

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, state: Bundle?): View =
        pageView(inflater.context, popupContainer)
}

class AnnieXView(context: Context) : FrameLayout(context) {
    var viewContainer: IContainer? = null
    var listener: AnnieXViewListener? = null

    fun initUi() {
        addView(pageView(context, viewContainer))
    }
}
