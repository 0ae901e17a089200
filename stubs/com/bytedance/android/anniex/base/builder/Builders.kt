// Stands in for the maker's web container kit: the builders that name the page (its schema) and where it shows.
package com.bytedance.android.anniex.base.builder

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.bytedance.android.anniex.base.container.listener.AnnieXDialogListener
import com.bytedance.android.anniex.base.container.listener.AnnieXFragmentListener
import com.bytedance.android.anniex.base.container.listener.AnnieXViewListener

class PageBuilder(val context: Context, val schema: String) {
    val bundle = Bundle().apply { putString("schema", schema) }
    var listener: AnnieXFragmentListener? = null
}

class LitePageBuilder(val systemContext: Context?, val schema: String) {
    var listener: AnnieXFragmentListener? = null
}

class PopupBuilder(val fragmentActivity: FragmentActivity, val schema: String) {
    val bundle = Bundle().apply { putString("schema", schema) }
    var useFlow = false
    var listener: AnnieXDialogListener? = null
}

class ViewBuilder(val context: Context, val schema: String) {
    var listener: AnnieXViewListener? = null
}
