// Stands in for the maker's web container kit: the lite page as a dialog fragment showing its container's page in a WebView.
package com.bytedance.android.anniex.lite

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.bytedance.android.anniex.base.builder.LitePageBuilder
import com.bytedance.android.anniex.base.container.IContainer
import com.bytedance.android.anniex.base.container.listener.AnnieXFragmentListener
import com.bytedance.android.anniex.container.ui.pageView

class AnnieXLiteFragment(val builder: LitePageBuilder) : DialogFragment() {
    var pageContainer: IContainer? = null
    var listener: AnnieXFragmentListener? = null

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, state: Bundle?): View =
        pageView(inflater.context, pageContainer)

    fun loadSchema(schema: String, params: Bundle?) {
        pageContainer?.loadSchema(schema)
    }
}
